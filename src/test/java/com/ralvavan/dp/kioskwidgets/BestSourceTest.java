/*
 * Checks how the best source for the running screen is picked by IssueKioskUtils and by the two
 * matchers. source() builds the map form of a source that the Issue constructor takes, and info()
 * builds a content, normal-size SearchZaveInfo. The test first picks by type among five sources of
 * one issue. It then checks that SearchZaveMatcher returns the default reader's entry of the
 * winning zave id. Last, it checks that ZaveMatcher decides by diagonal when no candidate matches
 * this screen's width class, and still scores a candidate with no density.
 */
package com.ralvavan.dp.kioskwidgets;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The source that fits the running screen (Robolectric's default: normal, mdpi, 320x470 dp).
 */
@RunWith(RobolectricTestRunner.class)
public class BestSourceTest {

    /**
     * Every source gets the same keys, with the format fixed to avepdf. Only id, type and the
     * screen fields vary.
     */
    private static HashMap<String, Object> source(String id, String type, String density, String size, String resolution, int diagonal) {
        HashMap<String, Object> source = new HashMap<>();
        source.put("id", id);
        source.put("type", type);
        source.put("format", "avepdf");
        source.put("screenDensity", density);
        source.put("screenSize", size);
        source.put("resolution", resolution);
        source.put("diagonal", diagonal);
        return source;
    }

    /**
     * Only zave id, the default flag, density and resolution vary. The type is always content and
     * the size always normal.
     */
    private static SearchZaveInfo info(String zaveId, boolean isDefault, SourceInfo.SourceScreenDensity density, String resolution) {
        return new SearchZaveInfo.Builder().setZaveId(zaveId).setIsDefaultReader(isDefault).setSourceType(SourceInfo.SourceType.CONTENT)
                .setDensity(density).setSize(SourceInfo.SourceScreenSize.NORMAL).setResolution(resolution).build();
    }

    @Test
    public void bestSourceForThisScreen() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Object> issue = new HashMap<>();
        issue.put("id", "m1");
        // Four content sources for distinct screens, plus one preview whose screen fields equal
        // phone-mdpi's.
        issue.put("sources", new ArrayList<>(Arrays.asList(
                source("tablet", "CONTENT", "xhdpi", "xlarge", "1536x2048", 10),
                source("phone-hdpi", "CONTENT", "hdpi", "normal", "480x800", 4),
                source("phone-mdpi", "CONTENT", "mdpi", "normal", "320x470", 3),
                source("small-ldpi", "CONTENT", "ldpi", "small", "240x320", 3),
                source("preview", "PREVIEW", "mdpi", "normal", "320x470", 3))));
        IssueKiosk issueKiosk = new IssueKiosk(new Issue(issue, context.getPackageName()));
        // phone-mdpi matches this screen on density (mdpi), size (normal) and resolution
        // (320x470). Each of the other content sources differs in all three.
        assertEquals("phone-mdpi", IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT).getId());
        // The only PREVIEW source wins, whatever the screen.
        assertEquals("preview", IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.PREVIEW).getId());
        // Index 2 is phone-mdpi. SourceInfo built from its map reads back the resolution as given.
        assertEquals("320x470", new SourceInfo(issueKiosk.getSources().get(2)).getResolution());

        // search results: the winner gives way to the default reader's entry of the same zave
        SearchZaveInfo defaultEntry = info("z1", true, SourceInfo.SourceScreenDensity.XHDPI, "1536x2048");
        // On screen fit alone, z1's mdpi 320x470 entry would win. The default entry is xhdpi
        // 1536x2048, far from this screen, so only the default-reader rule can pick it.
        List<SearchZaveInfo> infos = Arrays.asList(info("z2", false, SourceInfo.SourceScreenDensity.HDPI, "480x800"),
                info("z1", false, SourceInfo.SourceScreenDensity.MDPI, "320x470"), defaultEntry);
        assertSame(defaultEntry, new SearchZaveMatcher().getBestZaveInfo(context, infos, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW));

        // neither in this screen's width class: the diagonal decides, derived from resolution and density when
        // none is set (8 inches for the tablet), and a source without a density is still scored
        ZaveInfo phone = new ZaveInfo.Builder<>().setSourceType(SourceInfo.SourceType.CONTENT).setDensity(SourceInfo.SourceScreenDensity.MDPI)
                .setSize(SourceInfo.SourceScreenSize.NORMAL).setResolution("300x400").setDiagonal(3).build();
        // No diagonal is set, so it is derived. The pixel diagonal of 1536x2048 is 2560, and at
        // the 320 dpi of xhdpi that gives 2560 / 320 = 8 inches.
        ZaveInfo tablet = new ZaveInfo.Builder<>().setSourceType(SourceInfo.SourceType.CONTENT).setDensity(SourceInfo.SourceScreenDensity.XHDPI)
                .setSize(SourceInfo.SourceScreenSize.XLARGE).setResolution("1536x2048").build();
        ZaveInfo noDensity = new ZaveInfo.Builder<>().setSourceType(SourceInfo.SourceType.CONTENT)
                .setSize(SourceInfo.SourceScreenSize.NORMAL).setResolution("320x470").build();
        ZaveMatcher<ZaveInfo> matcher = new ZaveMatcher<>();
        // This screen, 320x470 at mdpi's 160 dpi, is about 3.6 inches across. The phone's 3 is
        // nearer than the tablet's 8.
        assertSame(phone, matcher.getBestZaveInfo(context, Arrays.asList(tablet, phone), SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW));
        // The candidate without a density must not stop the pick. The phone is still returned.
        assertSame(phone, matcher.getBestZaveInfo(context, Arrays.asList(noDensity, phone), SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW));
    }
}
