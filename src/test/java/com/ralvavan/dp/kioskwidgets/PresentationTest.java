/*
 * Checks the issue and category presentations against the test catalogue: one issue fetched
 * together with its title, and three categories fetched with their items. Every recorded answer
 * becomes a line in the sorted set _got. The test can therefore wait on the set's size and compare
 * the lines as an ordered list whatever order they arrive in. The second half makes the catalogue
 * unreachable and checks that a failed issue request still gives a final answer with no list.
 */
package com.ralvavan.dp.kioskwidgets;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactory;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * The issue and category presentations against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationTest {

    /** Final answers; a category answered from the local store and then from the server gives its items twice. */
    private final Set<String> _got = new TreeSet<>();

    /** Notes a final answer (no 0x10000) as "name: item names", or "name: none" for no list. */
    private void got(int flags, String name, List<?> items) {
        if ((flags & 0x10000) == 0) {
            List<String> names = new ArrayList<>();
            for (Object item : items != null ? items : Collections.emptyList()) {
                // Items are named by their concrete type; anything that is neither a Title nor a
                // Category is cast to IssueKiosk.
                names.add(item instanceof Title ? ((Title) item).getName() : item instanceof Category ? ((Category) item).getName() : ((IssueKiosk) item).getName());
            }
            // A null list is recorded as "none", the line the unreachable case below waits for.
            _got.add(name + ": " + (items != null ? names : "none"));
        }
    }

    /** An issue with its title; a category with its issues, titles or subcategories. */
    @Test
    public void issueWithTitleAndCategoryItems() {
        Catalog.start();
        KioskKitPresentationFactory factory = StoreKitApplication.getInstance().getKioskKitPresentationFactory();
        factory.getIssuePresentation().retrieveIssueAndTitleOnce("i6", new IssuePresentationInterface.IssueAndTitleListener() {
            public void onIssueAndTitleGot(IssueKiosk issue, Title title, ConnectionError error) {
                // Recorded as "<issue> of <title>"; for i6 this is "Tech Today: Space of Tech
                // Today".
                _got.add(issue.getName() + " of " + title.getName());
            }
        });
        CategoryPresentationInterface.CategoryAndItemsListener listener = new CategoryPresentationInterface.CategoryAndItemsListener() {
            // Category answers themselves are ignored; only item lists are recorded.
            public void categoryGot(Category category, int flags, ConnectionError error) {
            }

            public void issuesGot(Category category, List<IssueKiosk> issues, int flags, ConnectionError error) {
                got(flags, category.getName(), issues);
            }

            public void titlesGot(Category category, List<Title> titles, int flags, ConnectionError error) {
                got(flags, category.getName(), titles);
            }

            public void subCategoriesGot(Category category, List<Category> categories, int flags, ConnectionError error) {
                got(flags, category.getName(), categories);
            }
        };
        // Three categories plus the issue give the four lines waited for below.
        for (String categoryId : new String[]{"c_mag", "c_news", "c_comics"}) {
            factory.getCategoryPresentation().retrieveCategoryAndItems(categoryId, 259, listener);
        }
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return _got.size() == 4;
            }
        });
        // TreeSet keeps the lines in alphabetical order, which is why Comics comes first and the
        // issue line last.
        assertEquals(Arrays.asList("Comics: [Starlight Comics]",
                "Magazines: [Garden Life Spring, Garden Life Winter, Tech Today: Space, Garden Life Autumn]",
                "News: [Technology, World]", "Tech Today: Space of Tech Today"), new ArrayList<>(_got));

        // A failed issue request still answers (the category is kept from above).
        Catalog.unreachable();
        // Uses the five-argument overload with 0x2, 2, 0; with the server unreachable the issue
        // list arrives as null and "Magazines: none" is recorded.
        factory.getCategoryPresentation().retrieveCategoryAndItems("c_mag", 0x2, 2, 0, listener);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return _got.contains("Magazines: none");
            }
        });
    }
}
