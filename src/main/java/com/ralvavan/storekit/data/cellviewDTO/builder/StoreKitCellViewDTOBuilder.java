/*
 * Turns store data (issues, titles, categories and store models) into cell DTOs for display. Each
 * build method creates the matching DTO subclass, then runs a fill step. The fill step first
 * copies the shared ratio and layout size and sets the default name/none description types. It
 * then writes the item class, a numeric type, the title text and, for most kinds, cover
 * parameters. The issue title and subtitle types come from integer resources on the first issue
 * filled and are cached in the builder. Layout width and height must be set before building,
 * because values are copied into each DTO when it is filled.
 */
package com.ralvavan.storekit.data.cellviewDTO.builder;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.Collections;
import java.util.List;

public class StoreKitCellViewDTOBuilder {
    private Context _context;
    /**
     * Copied into every DTO; 0.8 unless given otherwise.
     */
    private float _ratio;
    /**
     * Stays 0 until setLayoutWidth is called, and is copied into each DTO as it is filled.
     */
    private int _layoutWidth;
    private int _layoutHeight;
    /**
     * Null until the first issue is filled, then reused for every later issue built by this
     * builder.
     */
    private DescriptionType _issueTitleType;
    private DescriptionType _issueSubtitleType;

    public StoreKitCellViewDTOBuilder(Context context) {
        this(context, 0.8f);
    }

    public StoreKitCellViewDTOBuilder(Context context, float ratio) {
        _context = context;
        _ratio = ratio;
    }

    /**
     * Any other data type, including null, gives a bare DTO with an empty id.
     */
    public StoreKitCellViewDTO buildStoreKitCellViewDTO(Object data) {
        // An IssueKiosk is an Issue, so it also takes this branch and is reused as-is by
        // buildIssueDTO.
        if (data instanceof Issue) {
            return buildIssueDTO((Issue) data);
        } else if (data instanceof Title) {
            return buildTitleDTO((Title) data);
        } else if (data instanceof Category) {
            return buildCategoryDTO((Category) data);
        } else if (data instanceof StoreModel) {
            return buildStoreModelDTO((StoreModel) data);
        }
        // Any other data type, null included, falls through to here.
        return new StoreKitCellViewDTO("");
    }

    public IssueCellViewDTO buildIssueDTO(Issue issue) {
        IssueKiosk issueKiosk;
        // Reuses an existing IssueKiosk. A plain Issue is wrapped, so the best-source lookups
        // below can run on it.
        if (issue instanceof IssueKiosk) {
            issueKiosk = (IssueKiosk) issue;
        } else {
            issueKiosk = new IssueKiosk(issue);
        }

        IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issueKiosk);
        fillIssueDTO(issueKiosk, issueCellViewDTO);
        return issueCellViewDTO;
    }

    public TitleCellViewDTO buildTitleDTO(Title title) {
        TitleCellViewDTO titleCellViewDTO = new TitleCellViewDTO(title);
        fillTitleDTO(title, titleCellViewDTO);
        return titleCellViewDTO;
    }

    public CategoryCellViewDTO buildCategoryDTO(Category category) {
        CategoryCellViewDTO categoryCellViewDTO = new CategoryCellViewDTO(category);
        fillCategoryDTO(category, categoryCellViewDTO);
        return categoryCellViewDTO;
    }

    public StoreModelCellViewDTO buildStoreModelDTO(StoreModel storeModel) {
        StoreModelCellViewDTO storeModelDTO = new StoreModelCellViewDTO(storeModel);
        fillStoreModelDTO(storeModel, storeModelDTO);
        return storeModelDTO;
    }

    public float getRatio() {
        return _ratio;
    }

    public void setRatio(float ratio) {
        _ratio = ratio;
    }

    public int getLayoutWidth() {
        return _layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        _layoutWidth = layoutWidth;
    }

    public int getLayoutHeight() {
        return _layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        _layoutHeight = layoutHeight;
    }

    protected void fillIssueDTO(IssueKiosk issueKiosk, StoreKitCellViewDTO dto) {
        // Runs first so that the issue-specific description types set below replace the name/none
        // defaults.
        fillCommonValuesDTO(dto);
        dto.setItemClass(Issue.class);
        dto.setType(52);
        // Both types are read from resources together whenever either is missing. An id outside
        // DescriptionType's range makes fromId throw.
        if (_issueTitleType == null || _issueSubtitleType == null) {
            DescriptionType titleType = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
            if (titleType == null) titleType = DescriptionType.name;
            _issueTitleType = titleType;

            DescriptionType subtitleType = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
            if (subtitleType == null) subtitleType = DescriptionType.date;
            _issueSubtitleType = subtitleType;
        }
        dto.setTitleType(_issueTitleType);
        dto.setSubtitleType(_issueSubtitleType);
        dto.setParentTitle(issueKiosk.getTitleName());
        // The texts are computed with the cached types. For example, with the name/date fallbacks,
        // the title is the issue name and the subtitle its formatted publication date.
        dto.setTitle(_issueTitleType.getDescriptionText(_context, issueKiosk));
        dto.setSubtitle(_issueSubtitleType.getDescriptionText(_context, issueKiosk));
        // Cover ids come from the issue's best source and are paired with the issue's version.
        dto.setCoverParams(new CoverParams(IssueKioskUtils.getCoverIdentifierFromBestSource(_context, issueKiosk), issueKiosk.getVersion()));
    }

    protected void fillTitleDTO(Title title, StoreKitCellViewDTO dto) {
        fillCommonValuesDTO(dto);
        dto.setItemClass(Title.class);
        dto.setType(50);
        dto.setTitle(title.getName());
        // A title's cover is its icon id alone, wrapped in a one-element list, with the title's
        // version.
        dto.setCoverParams(new CoverParams(Collections.singletonList(title.getIconId()), title.getVersion()));
    }

    protected void fillCategoryDTO(Category category, StoreKitCellViewDTO dto) {
        fillCommonValuesDTO(dto);
        dto.setItemClass(Category.class);
        dto.setType(51);
        dto.setTitle(category.getName());
        // Uses all of the category's image ids, with no version.
        dto.setCoverParams(new CoverParams(category.getImagesIds()));
    }

    protected void fillStoreModelDTO(StoreModel storeModel, StoreKitCellViewDTO dto) {
        fillCommonValuesDTO(dto);
        dto.setItemClass(StoreModel.class);
        // No cover parameters are set here, unlike the other kinds.
        dto.setType(53);
        dto.setTitle(storeModel.getDisplayName());
    }

    protected void fillCommonValuesDTO(StoreKitCellViewDTO dto) {
        dto.setRatio(_ratio);
        dto.setLayoutWidth(_layoutWidth);
        dto.setLayoutHeight(_layoutHeight);
        // Every kind starts with name/none; only fillIssueDTO overrides these values.
        dto.setTitleType(DescriptionType.name);
        dto.setSubtitleType(DescriptionType.none);
    }

    /**
     * Takes the first DTO from the caller's list and removes it, so the list shrinks. For example,
     * [a, b] returns a and leaves [b]. A null or empty list returns null.
     */
    protected StoreKitCellViewDTO getBaseItemDTO(String idItem, List<StoreKitCellViewDTO> listDTOOld) {
        StoreKitCellViewDTO bestItem = null;

        if (listDTOOld != null && listDTOOld.size() > 0) {
            bestItem = listDTOOld.get(0);
            listDTOOld.remove(0);
        }

        return bestItem;
    }
}
