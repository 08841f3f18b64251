// Stand-in for the net.londatiga.android QuickAction library's ActionItem, written for this project:
// one entry of a QuickAction menu, a title and the id reported when it is chosen.
package net.londatiga.android;

public class ActionItem {

    private String title;
    private int actionId = -1;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }
}
