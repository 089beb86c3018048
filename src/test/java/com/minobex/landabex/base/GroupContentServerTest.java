package com.minobex.landabex.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minobex.landabex.AppTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The server stand-in: which group's content a request gets (the app sends the chosen group's id). */
public class GroupContentServerTest extends AppTest {

    @Test
    public void anonymousGetsTheGivenGroupElseTheOfficialOne() throws Exception {
        assertEquals(List.of("1"), feedGroups("{}"));
        assertEquals(List.of("101"), feedGroups("{\"groupId\":\"101\"}"));
        assertEquals(List.of("1"), feedGroups("{\"groupId\":\"999\"}"));
    }

    @Test
    public void aUsersChosenGroupIsKeptUntilLeft() throws Exception {
        assertEquals(List.of("2"), feedGroups("{\"userNo\":\"10002\",\"groupId\":\"2\"}"));
        assertEquals(List.of("2"), feedGroups("{\"userNo\":\"10002\"}"));
        for (JsonElement g : api("selectGroup", "{\"userNo\":\"10002\"}").getAsJsonArray("joins")) {
            JsonObject o = g.getAsJsonObject();
            assertEquals(o.get("groupId").getAsString().equals("2") ? 1 : 0, o.get("isSelect").getAsInt());
        }
        // another user's choice is their own
        assertEquals(List.of("1"), feedGroups("{\"userNo\":\"10001\"}"));
        api("groupExit", "{\"userNo\":\"10002\",\"groupId\":\"2\"}");
        assertEquals(List.of("1"), feedGroups("{\"userNo\":\"10002\"}"));
    }

    /** The groups of the posts the feed (getCommunityList) gives for the request. */
    private List<String> feedGroups(String request) throws Exception {
        List<String> groups = new ArrayList<>();
        for (JsonElement p : api("getCommunityList", request).getAsJsonArray("list")) {
            String g = p.getAsJsonObject().get("groupId").getAsString();
            if (!groups.contains(g)) {
                groups.add(g);
            }
        }
        return groups;
    }

    private JsonObject api(String name, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(r.toString(), 0, r.get("err").getAsInt());
            return r.getAsJsonObject("data");
        }
    }
}
