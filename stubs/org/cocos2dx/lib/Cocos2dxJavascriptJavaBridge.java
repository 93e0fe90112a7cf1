// Stand-in for the Cocos2d-x JS bridge (not served): the game's script is not part of this
// project, so each JS line it would run is printed and kept in order (tests read and clear it).
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static void evalString(String value) {
        System.out.println("JS: " + value);
        evaluated.add(value);
    }
}
