/*
 * Submits feedback as a logged-in user. With no content, and then with no email, each is refused
 * by a toast, and nothing reaches the server. With both filled in, the send succeeds, both fields
 * are cleared, and exactly one feedback is recorded. It carries the user's number, the content,
 * the email as contact, and type 1.
 */
package com.minobex.landabex.profile;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends ProfileScreens {

    @Test
    public void sendsFeedbackOnlyWithContentAndEmail() {
        startToIndex();
        login("13800000001", "123456");
        click(R.id.profile_feedback);
        click(R.id.feedback_commit);
        assertEquals("请填写反馈内容", toast());
        type(R.id.feedback_content, "希望增加作业提醒功能");
        click(R.id.feedback_commit);
        assertEquals("请填写联系邮箱", toast());
        // Neither refusal sent anything to the server.
        assertTrue(server.feedbacks().isEmpty());

        type(R.id.feedback_email, "wangfang@example.com");
        click(R.id.feedback_commit);
        // Waits, since the success toast comes only after the server replies.
        waitFor(() -> "提交成功，感谢您的反馈".equals(toast()));
        assertEquals("", text(R.id.feedback_content));
        assertEquals("", text(R.id.feedback_email));
        assertEquals(1, server.feedbacks().size());
        JsonObject sent = server.feedbacks().get(0);
        // 10001 is the userNo of the account logged in on 13800000001.
        assertEquals("10001", sent.get("userNo").getAsString());
        assertEquals("希望增加作业提醒功能", sent.get("content").getAsString());
        assertEquals("wangfang@example.com", sent.get("contact").getAsString());
        assertEquals(1, sent.get("type").getAsInt());
    }
}
