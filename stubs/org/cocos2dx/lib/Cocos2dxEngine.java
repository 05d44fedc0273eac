// Stand-in for the game itself (the cocos2d-x engine's native side, not rebuilt): the one entry where Java's messages
// to the game arrive. Each is printed and kept, in order, as "method args" (just "method" when args is empty).
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxEngine {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void send(String method, String args) {
        String message = args == null || args.isEmpty() ? method : method + " " + args;
        messages.add(message);
        System.out.println("[engine] " + message);
    }
}
