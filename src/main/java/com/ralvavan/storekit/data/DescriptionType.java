/*
 * Lists which piece of issue data a cell text line shows. Each constant carries an int id, so an
 * integer setting can select a constant through fromId. getDescriptionText switches on that id and
 * pulls the matching text from an Issue, with none yielding an empty string.
 */
package com.ralvavan.storekit.data;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;

public enum DescriptionType {

    none(-1),
    name(0),
    subtitle(1),
    date(2),
    price(3),
    state(4);

    /**
     * Key used by both fromId and the switch in getDescriptionText, so ids must stay unique.
     */
    int id;

    DescriptionType(int id) {
        this.id = id;
    }

    /**
     * Scans the constants linearly, e.g. fromId(2) returns date. An id with no match throws
     * IllegalArgumentException instead of returning null.
     */
    public static DescriptionType fromId(int id) {
        for (DescriptionType f : values()) {
            if (f.id == id) return f;
        }
        throw new IllegalArgumentException();
    }

    public String getDescriptionText(Context context, Issue issue) {
        String result = "";
        switch (id) {
            case -1:
                result = "";
                break;
            case 0:
                result = issue.getName();
                break;
            case 1:
                // Reads the issue's "subtitle" metadata entry and casts it to String.
                result = (String) issue.getMetaDatas().get("subtitle");
                break;
            case 2:
                result = StoreKitDateFormat.customFormat(context, issue.getPublicationDate());
                break;
            case 3:
                result = issue.getPrice();
                break;
            case 4:
                // Wraps the issue in an IssueKiosk so the best content source can be chosen. If no
                // source is found, result stays "".
                IssueKiosk issueKiosk = new IssueKiosk(issue);

                SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(context, issueKiosk,
                        SourceInfo.SourceType.CONTENT);

                if (sourceKiosk != null) {
                    result = IssueKioskUtils.getIssueState(context, issue, sourceKiosk);
                }
                break;
            // Every constant's id has its own case, so this branch is reached by no constant.
            default:
                result = "";
                break;
        }

        return result;
    }
}
