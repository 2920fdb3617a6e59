package com.galvavia.autotel.more;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavia.autotel.R;
import com.galvavia.model.type.FilterPhone;
import com.galvavia.model.type.SearchFilterCapital;
import com.galvavia.model.type.SearchFilterEstablishmentDate;
import com.galvavia.widget.doublelistview.FilterCheckedTextView;

import java.util.ArrayList;

/**
 * Filter panel of three groups shown as one grid; confirm reports the chosen enum per group and
 * reset clears every choice.
 */
public class BetterDoubleGridView extends LinearLayout {

    private RecyclerView recyclerView;
    private FilterGroup[] groups;
    private FilterItem[][] items;
    /**
     * The key is the group index and the value holds that group's chosen items. An item's selected
     * flag and its presence here must always change together.
     */
    private SparseArray<ArrayList<FilterItem>> selectedItems = new SparseArray<>();
    private OnGridItemSelectListener resultListener;

    public BetterDoubleGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xFFFFFFFF);
        inflate(context, R.layout.merge_filter_double_grid, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Flags are cleared before the lists that reference them are dropped. This also removes
        // the default phone choice, so after reset the phone result is null until it is picked
        // again.
        findViewById(R.id.bt_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    ArrayList<FilterItem> filterItems = selectedItems.valueAt(i);
                    for (FilterItem item : filterItems) {
                        item.selected = false;
                    }
                }
                selectedItems.clear();
                // Assumes setupAdapter has already set an adapter.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onResult(getResult());
                }
            }
        });

        // 筛选项目数据
        String[] groupNames = {"成立年限", "注册资本", "电话信息"};
        groups = new FilterGroup[groupNames.length];
        for (int i = 0; i < groupNames.length; i++) {
            groups[i] = new FilterGroup(groupNames[i]);

        }

        String[][] childNames = {
                {"1年内", "1-5年", "5-10年", "10-15年", "15年以上"},
                {"0-100万", "100-200万", "200-500万", "500-1000万", "1000万以上"},
                {"不限", "有座机", "有手机", "有座机或手机"}
        };
        // Must have the same shape as childNames: values[i][j] is the enum for label
        // childNames[i][j]. getResult fixes the group order, casting group 0 to
        // SearchFilterEstablishmentDate, 1 to SearchFilterCapital and 2 to FilterPhone.
        Enum[][] values = {
                {
                        SearchFilterEstablishmentDate.SearchFilterEstablishmentDate1Less,
                        SearchFilterEstablishmentDate.SearchFilterEstablishmentDate1To5,
                        SearchFilterEstablishmentDate.SearchFilterEstablishmentDate5To10,
                        SearchFilterEstablishmentDate.SearchFilterEstablishmentDate10To15,
                        SearchFilterEstablishmentDate.SearchFilterEstablishmentDate15More,
                },
                {
                        SearchFilterCapital.SearchFilterCapital100Less,
                        SearchFilterCapital.SearchFilterCapital100To200,
                        SearchFilterCapital.SearchFilterCapital200To500,
                        SearchFilterCapital.SearchFilterCapital500To1000,
                        SearchFilterCapital.SearchFilterCapital1000More,
                },
                {
                        FilterPhone.TypeNone,
                        FilterPhone.TypeTel,
                        FilterPhone.TypePhone,
                        FilterPhone.TypeTelORPhone,
                },
        };

        items = new FilterItem[childNames.length][];
        for (int i = 0; i < childNames.length; i++) {
            FilterItem[] children = new FilterItem[childNames[i].length];
            items[i] = children;
            for (int j = 0; j < childNames[i].length; j++) {
                children[j] = new FilterItem(childNames[i][j], values[i][j]);
            }
        }

        // 默认选中“有座机或手机”
        items[2][3].selected=true;
        // The default is also recorded in selectedItems, so getResult reports it even if the user
        // never taps.
        ArrayList<FilterItem> filterItems=new ArrayList<>();
        filterItems.add(items[2][3]);
        selectedItems.put(2,filterItems);
    }

    private GridItem getResult() {

        GridItem gridItem=new GridItem();
        // Only the first entry of each group is used, and a group with no entry yields null.
        ArrayList<FilterItem> filterItems=selectedItems.get(0);
        if(filterItems!=null && filterItems.size()>0){
            gridItem.establishmentDate = (SearchFilterEstablishmentDate)filterItems.get(0).value;
        }
        else{
            gridItem.establishmentDate = null;
        }

        filterItems=selectedItems.get(1);
        if(filterItems!=null && filterItems.size()>0){
            gridItem.capital = (SearchFilterCapital)filterItems.get(0).value;
        }
        else{
            gridItem.capital = null;
        }

        filterItems=selectedItems.get(2);
        if(filterItems!=null && filterItems.size()>0){
            gridItem.phone = (FilterPhone)filterItems.get(0).value;
        }
        else{
            gridItem.phone = null;
        }

        return gridItem;
    }

    public BetterDoubleGridView setupAdapter() {
        // Three columns: titles span all three through the span lookup, and options take one each.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化Adapter
        recyclerView.setAdapter(new GridAdapter(getContext()));
        return this;
    }

    public BetterDoubleGridView setOnResultListener(OnGridItemSelectListener listener) {
        this.resultListener = listener;
        return this;
    }

    public interface OnGridItemSelectListener {
        public void onResult(GridItem item);
    }

    /**
     * A null field means nothing was chosen in that group.
     */
    public static class GridItem{
        public SearchFilterEstablishmentDate establishmentDate;
        public SearchFilterCapital capital ;
        public FilterPhone phone;
    }

    private class FilterGroup {
        private boolean multiSelect = false;//是否支持多选
        private String name;

        FilterGroup(String name) {
            this.name = name;
        }
    }

    private class FilterItem {
        private String text;
        private Enum value;
        private boolean selected = false;
        /**
         * Set on each bind so a later single-choice click can refresh this row.
         */
        private int adapterPosition;

        FilterItem(String text, Enum value) {
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Flat list in which each group is a title row followed by its options. With 5, 5 and 4
     * options, titles sit at 0, 6 and 12 and there are 17 rows.
     */
    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) layoutManager;
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        boolean isGroupTitle = isGroupTitle(position);
                        // Title rows fill the whole row.
                        return isGroupTitle ? manager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isGroupTitle(position)) {
                // Type 0 is a title and 1 an option; onCreateViewHolder and onBindViewHolder rely
                // on the same numbers.
                return 0;
            } else {
                return 1;
            }
        }

        private int getGroupCount() {
            return groups.length;
        }

        private int getChildCount(int groupPosition) {
            return items[groupPosition].length;
        }

        // 以position为Adapter中的位置，判断它是不是GroupTitle
        private boolean isGroupTitle(int position) {
            // recorder walks the title positions 0, 6, 12 and stops at the first one not before
            // position. For example, 6 is a title, while 7 passes 6 and falls below 12, so it is
            // not.
            int groupCount = getGroupCount();
            int startIndex = 0;
            int recorder = 0;
            while (true) {
                if (startIndex < groupCount) {
                    if (startIndex > 0) {
                        recorder += getChildCount(startIndex - 1) + 1;
                    }
                    if (position > recorder) {
                        startIndex++;
                        continue;
                    } else {
                        if (position == recorder) {
                            return true;//找到了, 是组头
                        } else {
                            return false;// 没找到,把position位置超过了, 非组头
                        }
                    }
                } else {
                    return false;// startIndex 超界了, 我不在group中
                }
            }
        }

        // 获取position所在的组位置
        private int getGroupIndex(int position) {
            // Picks the first group whose cumulative row count exceeds position. The counts are 6,
            // 12 and 17, so 6 maps to group 1; past the end the result stays 0.
            int totalCount = 0;
            int groupIndex=0;
            for (int i = 0; i < getGroupCount(); i++) {
                totalCount += 1 + getChildCount(i);
                if (totalCount > position) {
                    groupIndex = i;
                    break;
                }
            }
            return groupIndex;
        }

        // 获取position在组内的位置(如果是组头, 返回-1)
        private int getChildIndex(int position) {
            if (isGroupTitle(position)) {
                return -1;
            }
            // childCount holds the group count here. recorder ends at the position of the found
            // group's first option; for 8 the counts are 6, then 12, recorder is 6+1=7 and the
            // result is 1.
            int childCount = getGroupCount();
            int recorder = 0;
            int startIndex=0;
            while (startIndex < childCount) {
                int count = 1 + getChildCount(startIndex) + recorder;
                if (count > position) {
                    recorder++;
                    break;
                }
                startIndex++;
                recorder = count;
            }
            return position - recorder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = new TitleViewHolder(context, parent);
                    break;
                case 1:
                    holder = new ItemViewHolder(context, parent);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            final int groupIndex = getGroupIndex(position);
            switch (itemViewType) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    FilterGroup group = groups[groupIndex];
                    titleViewHolder.bind(group.name);
                    break;
                case 1:
                    int childIndex = getChildIndex(position);
                    final FilterItem item = items[groupIndex][childIndex];
                    // The single-choice branch below uses this position to refresh other rows.
                    item.adapterPosition = holder.getAdapterPosition();
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.bind(item.text);
                    itemViewHolder.checkedTextView.setSelected(item.selected);
                    // A new listener is set on every bind and captures this row's item and group.
                    itemViewHolder.checkedTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A toggle, so tapping the chosen option again deselects it and leaves
                            // the group empty.
                            v.setSelected(!v.isSelected());
                            item.selected = v.isSelected();
                            ArrayList<FilterItem> filterItems = selectedItems.get(groupIndex);
                            if (filterItems == null) {
                                filterItems = new ArrayList<>();
                                selectedItems.put(groupIndex, filterItems);
                            }
                            // Multi-select groups toggle membership instead of replacing the
                            // choice.
                            if (groups[groupIndex].multiSelect) {
                                if (filterItems.contains(item)) {
                                    filterItems.remove(item);
                                } else {
                                    filterItems.add(item);
                                }
                            } else {//single select
                                // Every earlier pick in the group is unset and its row redrawn,
                                // and this item is kept only if it is now selected. If the tapped
                                // item was already the pick, it is unset here too and not added
                                // again.
                                for (FilterItem filterItem : filterItems) {
                                    filterItem.selected = false;
                                    notifyItemChanged(filterItem.adapterPosition);
                                }
                                filterItems.clear();
                                if (v.isSelected()) {
                                    filterItems.add(item);
                                }
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int i = 0; i < getGroupCount(); i++) {
                count += getChildCount(i);
            }
            // One title row per group plus every option.
            return count + getGroupCount();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final FilterCheckedTextView checkedTextView;

        ItemViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.holder_item, parent, false));
            checkedTextView = (FilterCheckedTextView) itemView.findViewById(R.id.tv_item);
        }

        void bind(String title) {
            checkedTextView.setText(title);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.holder_title, parent, false));
        }

        void bind(String title) {
            ((TextView) itemView).setText(title);
        }
    }
}
