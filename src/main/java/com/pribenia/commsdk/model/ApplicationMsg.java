/*
 * Carries the two lists read from the push server's JSON. Both start as empty lists, so a message
 * that lacks either key still gives a list to iterate. The getters hand out the lists themselves,
 * not copies.
 */
package com.pribenia.commsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The push server's answer: the promoted apps, and those with a picture for the start screen.
 */
public class ApplicationMsg {
    private List<PushModel> wallpaperModelList = new ArrayList<PushModel>();
    private List<PushModel> pushModelFullScreenShowPicList = new ArrayList<PushModel>();

    public List<PushModel> getWallpaperModelList() {
        return wallpaperModelList;
    }

    public List<PushModel> getPushModelFullScreenShowPicList() {
        return pushModelFullScreenShowPicList;
    }
}
