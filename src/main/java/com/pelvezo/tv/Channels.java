/*
 * Holds one channel row: its programme title and time, the channel name and two id strings, set
 * through the constructor or the setters. ChannelsAdapter shows the first three as text and uses
 * chid to choose the channel image.
 */
package com.pelvezo.tv;

public class Channels {
    private String epgtitle, epgtime, channelname, chid, chgid;

    public Channels() {
    }

    /**
     * Arguments are stored in the order given, so swapping chid and chgid would change which image
     * the adapter picks.
     */
    public Channels(String epgtitle, String epgtime, String channelname, String chid, String chgid) {
        this.epgtitle = epgtitle;
        this.epgtime = epgtime;
        this.channelname = channelname;
        this.chid = chid;
        this.chgid = chgid;
    }

    public String getepgtitle() {
        return epgtitle;
    }

    public void setepgtitle(String epgtitle) {
        this.epgtitle = epgtitle;
    }

    public String getepgtime() {
        return epgtime;
    }

    public void setepgtime(String epgtime) {
        this.epgtime = epgtime;
    }

    public String getchannelname() {
        return channelname;
    }

    public void setchannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getchid() {
        return chid;
    }

    public void setchid(String chid) {
        this.chid = chid;
    }

    public String getchgid() {
        return chgid;
    }

    public void setchgid(String chgid) {
        this.chgid = chgid;
    }
}
