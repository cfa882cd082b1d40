package com.zaltadex.unity.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server, a sign-in service. register gives code 0 and a new token for
 * a new name with a password and a verify code; an empty field gives code 1, a name already
 * registered code 2, each with its message.
 */
public class AccountServer extends StubServer {
    private final Set<String> names = ConcurrentHashMap.newKeySet();

    @Override
    protected JsonObject answer(Map<String, String> fields) {
        JsonObject answer = new JsonObject();
        String name = fields.get("name");
        if (!"register".equals(fields.get("s"))) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "unknown request " + fields.get("s"));
        } else if (isEmpty(name) || isEmpty(fields.get("password")) || isEmpty(fields.get("verifycode"))) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "name, password and verify code are needed");
        } else if (!names.add(name)) {
            answer.addProperty("code", 2);
            answer.addProperty("msg", "name already registered");
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "OK");
            answer.addProperty("token", UUID.randomUUID().toString());
        }
        return answer;
    }
}
