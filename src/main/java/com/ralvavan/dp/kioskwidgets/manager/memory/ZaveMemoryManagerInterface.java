package com.ralvavan.dp.kioskwidgets.manager.memory;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * What the downloaded issue files take on disk, and which of them to delete first.
 */
public interface ZaveMemoryManagerInterface {

    IssueFileDescriptionInterface getIssueAndSourceDescription(Issue issue, Source source);

    long getIssueAndSourceSize(Issue issue, Source source);

    long getIssueSize(Issue issue);

    List<IssueFileDescriptionInterface> getIssueFileDescriptionList();

    IssueFileDescriptionInterface getLargestSource();

    long getDownloadedZaveSize();

    /**
     * The id of the issue whose files take the most room.
     */
    String getLargestIssue();

    List<IssueFileDescriptionInterface> getZaveLargerThan(long bytesLength);

    List<IssueFileDescriptionInterface> getZaveOlderThan(Date date);

    IssueFileDescriptionInterface getBestSourceToDelete();

    IssueFileDescriptionInterface getBestSourceToDelete(Comparator<? super IssueFileDescriptionInterface> comparator);
}
