package com.ralvavan.storekit.view.listview.generic;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.List;

/**
 * A list under a header: the header holds the title and the "see all" link; below it, the items
 * (a horizontal list unless a subclass makes another), the no-content row and the progress overlay.
 * The views are built once inflated.
 *
 * @param <M>   the model of the whole view
 * @param <DTO> the data of one item
 */
public abstract class StoreKitGenericListHeaderView<M, DTO> extends LinearLayout {

    protected StoreKitListHeaderBuilder _builder;
    protected TextView _titleTextView;
    protected View _headerLayout;
    protected FrameLayout _contentLayout;

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        Context context = getContext();
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, 0);
        _titleTextView = new TextView(context);
        _titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        _titleTextView.setSingleLine(true);
        header.addView(_titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView seeAll = new TextView(context);
        seeAll.setText(R.string.sk_see_all);
        seeAll.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimaryColor());
        header.addView(seeAll);
        _headerLayout = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _contentLayout = new FrameLayout(context);
        RecyclerView recyclerView = createRecyclerView();
        _contentLayout.addView(recyclerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        BaseListNoContentItemView noContentView = new BaseListNoContentItemView(context);
        noContentView.setVisibility(GONE);
        _contentLayout.addView(noContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(_contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _builder = new StoreKitListHeaderBuilder(seeAll, recyclerView, noContentView);
        _builder.setAdapter(buildAdapter((List<DTO>) (List) _builder.getDataset()));
    }

    /**
     * The list that shows the items.
     */
    protected RecyclerView createRecyclerView() {
        return new RecyclerViewHorizontal(getContext());
    }

    /**
     * The adapter of the items; it shows the given list itself.
     */
    public abstract RecyclerView.Adapter buildAdapter(List<DTO> dataset);

    public abstract void updateModel(M model);

    public abstract M getModel();

    /**
     * Shows or removes the progress overlay over the items.
     */
    public void setProgressBar(boolean enabled) {
        StoreKitViewUtil.setProgressBar(_contentLayout, enabled);
    }

    /**
     * Shows the no-content row, for that load error, when there are no items; hides it otherwise.
     */
    public void setNoContent(ConnectionError error) {
        _builder.setNoContent(error);
    }

    public StoreKitListHeaderBuilder getBuilder() {
        return _builder;
    }
}
