// Stand-in for the phone's Qualcomm CnE API client (/system/framework/cneapiclient.jar), which CneControl loads
// through a PathClassLoader: the device's connectivity engine, reduced to taking the operator (ANDSF) policy file
// the app hands it and keeping its content as the policy in force.
package com.quicinc.cneapiclient;

import android.content.Context;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CNEManager {
    private static final int POLICY_TYPE_ANDSF = 1;
    /** The policy in force on the device, by policy type. */
    public static final Map<Integer, String> POLICIES = new ConcurrentHashMap<>();

    public CNEManager(Context context) {
    }

    public boolean getWQEEnabled() {
        return true;
    }

    public void updatePolicy(Integer type, String path) throws IOException {
        POLICIES.put(type, new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
    }
}
