package com.minobex.landabex;

public final class R {

    public static final class styleable {
        public static final int[] BorderTextView = {2130771994, 2130771995, 2130771996,
                2130771997, 2130771998, 2130771999};
        public static final int BorderTextView_borderBottom = 3;
        public static final int BorderTextView_borderColor = 5;
        public static final int BorderTextView_borderLeft = 0;
        public static final int BorderTextView_borderRight = 2;
        public static final int BorderTextView_borderTop = 1;
        public static final int BorderTextView_borderWidth = 4;
        public static final int[] CircleImageView = {2130772000};
        public static final int CircleImageView_bgColor = 0;
        public static final int[] roundedimageview = {2130772001, 2130772002, 2130772003};
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int roundedimageview_border_thickness = 0;

        //FlipViewController
        public static final int[] FlipViewController = {2130771973, 2130771974};
        public static final int FlipViewController_animationBitmapFormat = 1;
        public static final int FlipViewController_orientation = 0;

        public static final int[] PullToRefresh = new int[]{2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

        // crop styleable
        public static final int[] CropImageView = {2130772004, 2130772005, 2130772006,
                2130772007, 2130772008};
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
        public static final int[] DoubleSeekBar = {2130771968, 2130771969, 2130771970,
                2130771971, 2130771972};
        public static final int DoubleSeekBar_duration = 2;
        public static final int DoubleSeekBar_height = 4;
        public static final int DoubleSeekBar_maxValue = 1;
        public static final int DoubleSeekBar_minValue = 0;
        public static final int DoubleSeekBar_width = 3;
        public static final int[] Emojicon = {2130772009, 2130772010, 2130772011,
                2130772012};
        public static final int Emojicon_emojiconSize = 0;
        public static final int Emojicon_emojiconTextLength = 2;
        public static final int Emojicon_emojiconTextStart = 1;
        public static final int Emojicon_emojiconUseSystemDefault = 3;
    }

    public static final class style {
        public static final int AnimHead = 2131361815;
        public static final int AnimationFade = 2131361813;
        public static final int AnimationFadeRight = 2131361814;
        public static final int AppBaseTheme = 2131361817;
        public static final int AppTheme = 2131361792;
        public static final int ImageScale = 2131361816;
        public static final int MMButton = 2131361796;
        public static final int MMLineActionButton = 2131361798;
        public static final int MMLineButton = 2131361797;
        public static final int NavPage = 2131361795;
        public static final int custom_ratingBar_big = 2131361812;
        public static final int custom_ratingBar_noral = 2131361811;
        public static final int custom_ratingBar_small = 2131361810;
        public static final int dialog_from_bottom = 2131361799;
        public static final int fullscreendialog = 2131361794;
        public static final int item_sp_line = 2131361809;
        public static final int look_share_show = 2131361800;
        public static final int title_back = 2131361803;
        public static final int title_right_action_but = 2131361804;
        public static final int title_right_action_img = 2131361805;
        public static final int title_right_tv = 2131361802;
        public static final int title_sp_line = 2131361807;
        public static final int title_tv = 2131361801;
        public static final int top_shadow = 2131361808;
        public static final int transparent = 2131361793;
        public static final int pulltorefresh_listview = 2131361806;
    }
}
