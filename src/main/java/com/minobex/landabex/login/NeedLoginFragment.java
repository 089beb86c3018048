package com.minobex.landabex.login;

import com.minobex.landabex.base.BaseFragment;

/**
 * 需要登录的页面: BaseActivity.add 和 addInTab 遇到它的子类而没有用户登录时, 打开登录页而不显示该页.
 */
public abstract class NeedLoginFragment extends BaseFragment {
}
