package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail screen of the item named by EXTRA_ITEM_ID and EXTRA_ITEM_CLASS (the item's model
 * class: Issue, Category or Title). An issue and a category show their detail, a title its issues.
 */
public class StoreKitDetailActivity extends StoreKitGenericActivity {

    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    protected String _itemId;
    protected Class _itemClass;
    protected FrameLayout _container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        _itemClass = (Class) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);
        _container = new FrameLayout(this);
        setContentView(_container);
        showItem();
    }

    /**
     * Shows the item the extras name: an issue's or a category's detail, a title's issues.
     */
    protected void showItem() {
        if (Issue.class.equals(_itemClass)) {
            StoreKitIssueDetailView issueDetailView = new StoreKitIssueDetailView(this);
            _container.addView(issueDetailView);
            issueDetailView.updateModel(_itemId);
        } else if (Category.class.equals(_itemClass)) {
            StoreKitCategoryDetailView categoryDetailView = new StoreKitCategoryDetailView(this);
            _container.addView(categoryDetailView);
            categoryDetailView.updateModel(_itemId);
        } else if (Title.class.equals(_itemClass)) {
            showItemGrid();
        }
    }

    /**
     * Shows every item of the category or title named by the extras in a grid of cells.
     */
    protected void showItemGrid() {
        JSONObject element = new JSONObject();
        try {
            element.put("id", _itemId).put("reference", _itemId).put("render", StoreElementRender.Grid.name())
                    .put("type", Category.class.equals(_itemClass) ? StoreElementType.CATEGORY.name()
                            : Title.class.equals(_itemClass) ? StoreElementType.TITLE.name() : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StoreElementGridView grid = new StoreElementGridView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(grid);
        _container.addView(scrollView);
        grid.updateModel(new StoreElement(element, null));
    }
}
