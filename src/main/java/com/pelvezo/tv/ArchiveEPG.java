/*
 * Holds one archive programme entry as three strings (a title, a TS value and a Dur value), set
 * through the constructor or setters; ArchiveAdapter reads only the title.
 */
package com.pelvezo.tv;

public class ArchiveEPG {
    private String epgTitle, epgTS, epgDur;

    public ArchiveEPG() {
    }

    public ArchiveEPG(String epgTitle, String epgTS, String epgDur) {
        this.epgTitle = epgTitle;
        this.epgTS = epgTS;
        this.epgDur = epgDur;
    }

    public String getTitle() {
        return epgTitle;
    }

    public void setepgTitle(String epgTitle) {
        this.epgTitle = epgTitle;
    }

    public String getTS() {
        return epgTS;
    }

    public void setTS(String epgTS) {
        this.epgTS = epgTS;
    }

    public String getDur() {
        return epgDur;
    }

    public void setepgDur(String epgDur) {
        this.epgDur = epgDur;
    }
}
