/*
 * Shows a bottom dialog for picking a plate region. One grid holds province short names, read from
 * an asset file with one JSON object per line, and the other holds 24 city letters. Which cells
 * can be picked comes from mTrafficSupportArea, whose beans map a prefix to its supported cities;
 * while it is null, no cell responds to clicks. The two adapters share state through the outer
 * fields: a province click sets isSelectProvince, and later letter-grid binds move the letter to
 * that province's first supported city. The name grid's bind of its selected cell stores the
 * matching bean in selectCommonCarBean. Every change to the combined text goes to the label and to
 * the optional callback.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.model.traffic.TrafficSupportArea;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.dialog.BottomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报违章的区域选择view
 */
public class LocationPlateNumberHandler extends AbsHandlerView {
    public static final String TAG = "PlateNumberHandler";
    /**
     * Cells per row in both grids; the cell size, the row count of the name grid and the three
     * letter rows (24 / 8) all derive from it.
     */
    int columnCount = 8;
    public TextView selectText;
    private GridView nameGrid;
    private GridView letterGrid;
    private View root;
    public PlateAdapter nameAdapter;
    public PlateAdapter letterAdapter;
    private BottomDialog dlg;
    private VCallBack callback;
    public TrafficSupportArea mTrafficSupportArea;
    /**
     * Stays true from a province click until a letter bind settles it or a letter click clears it.
     */
    public boolean isSelectProvince = false; // 是否选择了省简称
    /**
     * Bean of the selected province. It is set only when the name adapter binds its selected cell,
     * and it decides which letters count as pickable.
     */
    private TrafficSupportArea.CommonCarBean selectCommonCarBean;
    // 选择器的高度
    private int itemHeight;
    // ------------------------------- 车牌选择逻辑 begin
    public static final String CHINA_PLATE_NUMBER = "china_plate_number";
    /**
     * As a field initializer this runs after super(activity) returns and before the constructor
     * body, so the grid sizing below already sees the loaded list.
     */
    public ArrayList<VPlateNumber> plateNumbers = getPlateNumberList();

    public LocationPlateNumberHandler(Activity activity) {
        super(activity);
        this.root = View.inflate(activity, R.layout.onroad_report_plate_nmber, null);
        nameGrid = root.findViewById(R.id.short_name_gridview);
        letterGrid = root.findViewById(R.id.city_letter_gridview);
        selectText = root.findViewById(R.id.select_text);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(activity);
        int widthspace = activity.getResources().getDimensionPixelSize(R.dimen.report_gridview_hor_size);
        int heightspace = activity.getResources().getDimensionPixelSize(R.dimen.report_gridview_ver_size);
        // Uses the shorter screen side, so the size does not change with orientation.
        int qian = Math.min(dm.widthPixels, dm.heightPixels) - 2 * widthspace;
        // For example, width 1080 and widthspace 20 give qian = 1040 and itemHeight = (1040 - 9 *
        // 20) / 8 = 107 after integer division.
        itemHeight = (qian - (columnCount + 1) * widthspace) / columnCount;
        // Rounds the row count up: 31 entries give 31 / 8 + 1 = 4 rows, while 32 entries hit the
        // branch below and also give 4.
        int ShortnameGridviewRow = ((plateNumbers.size() / columnCount) + 1);
        if (plateNumbers.size() % columnCount == 0) {
            ShortnameGridviewRow = plateNumbers.size() / columnCount;
        }
        LinearLayout.LayoutParams nameGridParams = (LinearLayout.LayoutParams) nameGrid.getLayoutParams();
        // -1 is MATCH_PARENT.
        nameGridParams.width = -1;
        // Rows plus the vertical gaps between them; with 4 rows, itemHeight 107 and heightspace 10
        // this is 4 * 107 + 3 * 10 = 458.
        nameGridParams.height = ShortnameGridviewRow * itemHeight + ((ShortnameGridviewRow - 1) * heightspace);
        nameGrid.setLayoutParams(nameGridParams);

        int CityLetterGridviewRow = (24 / columnCount);
        LinearLayout.LayoutParams letterGridParams = (LinearLayout.LayoutParams) letterGrid.getLayoutParams();
        letterGridParams.width = -1;
        letterGridParams.height = CityLetterGridviewRow * itemHeight + ((CityLetterGridviewRow - 1) * heightspace);
        letterGrid.setLayoutParams(letterGridParams);
        dlg = new BottomDialog(activity, root);
        dlg.setOutsideTouchDismiss(true);
        dlg.setBackgroundAlphaEnable(true);
        // Both grids start with index 0 selected. The letter grid takes its letters from the first
        // entry, which requires a non-empty plate list.
        nameAdapter = new PlateAdapter(plateNumbers, 0, true);
        letterAdapter = new PlateAdapter(plateNumbers.get(0).letters, 1, false);

        nameGrid.setAdapter(nameAdapter);
        nameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                VLog.v(TAG, "onItemClick position = " + position + ", nameAdapter.selectIndex = " + nameAdapter.selectIndex);
                // A click on the cell that is already selected does nothing.
                if (nameAdapter.selectIndex == position) return;

                VLog.v(TAG, "onItemClick nameAdapter.isProvinceSelector(position) = " + nameAdapter.isProvinceSelector(position));
                // Provinces without a matching bean that has at least one city are ignored, so the
                // selection and the text stay as they were.
                if (nameAdapter.isProvinceSelector(position)) {
                    isSelectProvince = true;
                    nameAdapter.selectIndex = position;
                    onSelectTextChange(getSelectText());
                    // Redrawing the letter grid runs the pending-province logic in its getView,
                    // which moves the letter to the new province's first city.
                    letterAdapter.notifyDataSetInvalidated();
                    nameAdapter.notifyDataSetInvalidated();
                }
            }
        });
        letterGrid.setAdapter(letterAdapter);
        letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Repeated clicks on the selected letter are ignored.
                if (letterAdapter.selectIndex == position) { return; }

                // Only letters listed among the selected bean's cities react; clearing
                // isSelectProvince stops the letter binds from overriding this choice.
                if (letterAdapter.isCitySelector(position)) {
                    isSelectProvince = false;
                    letterAdapter.selectIndex = position;
                    onSelectTextChange(getSelectText());
                    letterAdapter.notifyDataSetInvalidated();
                }
            }
        });
        // The close button only hides the dialog; selection state is kept for the next show().
        root.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 获取全部车牌简称(全部城市信息)
     * 
     * @return ArrayList<VPlateNumber>
     */
    private ArrayList<VPlateNumber> getPlateNumberList() {

        BufferedReader reader = null;
        ArrayList<VPlateNumber> result = new ArrayList<VPlateNumber>();
        try {
            String line;
            // Each line becomes one VPlateNumber. On an IOException, the lines parsed before the
            // failure are returned, and the reader is closed in every case.
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(CHINA_PLATE_NUMBER)));
            while ((line = reader.readLine()) != null) {
                result.add(new VPlateNumber(line));
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(reader);
        }
        return result;
    }

    /**
     * Serves both grids, and isShortNameAdapter picks the role. The name grid holds VPlateNumber
     * items and the letter grid holds letter strings; getItem returns each item's toString as the
     * cell label.
     */
    public class PlateAdapter extends BaseAdapter {
        /**
         * Position drawn as selected; getSelectText reads it from both adapters.
         */
        public int selectIndex;
        public List list;
        HashSet<LetterHolder> holders = new HashSet<>();

        public PlateAdapter(List list, int selectIndex, boolean isShortNameAdapter) {
            super();
            this.list = list;
            this.selectIndex = selectIndex;
            this.isShortNameAdapter = isShortNameAdapter;
        }

        @Override
        public int getCount() {
            if (list == null) return 0;
            return list.size();
        }

        @Override
        public String getItem(int position) {
            // An out-of-range position yields "", so getSelectText can still build a text from an
            // empty or shorter list.
            if (list != null && position >= 0 && list.size() > position) {
                return list.get(position).toString();
            }
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LetterHolder holder = null;
            // Reused cells carry their holder in the view tag, so inflation happens only for new
            // cells.
            if (convertView == null) {
                holder = new LetterHolder();
                holder.view = View.inflate(activity, R.layout.onroad_griditem_car_letter, null);
                holder.letterText = holder.view.findViewById(R.id.letter_text);
                convertView = holder.view;
                convertView.setTag(holder);
                holders.add(holder);
            } else {
                holder = (LetterHolder) convertView.getTag();
            }
            holder.position = position;
            // This runs on every letter-cell bind while a province pick is pending. It looks for
            // the first supported city among the letters. If that city is absent, or no bean is
            // chosen, the pending pick ends, the name grid keeps its choice and both grids are redrawn.
            if (!isShortNameAdapter && isSelectProvince) {
                for (int i = 0; i < list.size(); i++) {
                    if (selectCommonCarBean != null && selectCommonCarBean.getCitys().size() > 0
                            && selectCommonCarBean.getCitys().get(0).equals(list.get(i))) {
                        selectIndex = i;
                        onSelectTextChange(getSelectText());
                        break;
                    } else if (i == list.size() - 1) {
                        isSelectProvince = false;
                        onSelectTextChange(getSelectText());
                        letterAdapter.notifyDataSetInvalidated();
                        nameAdapter.notifyDataSetInvalidated();
                    }
                }
            }

            // The selected cell always gets the theme style, whether or not it is pickable.
            if (position == selectIndex) {
                // 选中
                holder.letterText.setTextColor(activity.getResources().getColor(R.color.comm_text_color_white));
                holder.letterText.setBackgroundResource(R.drawable.bg_shape_plate_number_theme);
                // For the name grid this records the bean whose prefix equals the selected short
                // name; if several match, the last one wins.
                if (isShortNameAdapter && mTrafficSupportArea != null) {
                    for (TrafficSupportArea.CommonCarBean bean : mTrafficSupportArea.getCommonCar()) {
                        if (isShortNameAdapter && ((VPlateNumber) ((ArrayList) list).get(position)).shortName.equals(bean.getPrefix())) {
                            selectCommonCarBean = bean;
                        }
                    }
                }
            } else {
                // 未选中
                if (isShortNameAdapter) {
                    // Pickable cells are drawn white with black text, and the rest gray with white
                    // text.
                    if (isProvinceSelector(position)) {
                        holder.letterText.setTextColor(activity.getResources().getColor(R.color.black_full));
                        holder.letterText.setBackgroundResource(R.drawable.bg_shape_plate_number_white);
                    } else {
                        holder.letterText.setTextColor(activity.getResources().getColor(R.color.comm_text_color_white));
                        holder.letterText.setBackgroundResource(R.drawable.bg_shape_plate_number_gray);
                    }
                } else {
                    if (isCitySelector(position)) {
                        holder.letterText.setTextColor(activity.getResources().getColor(R.color.black_full));
                        holder.letterText.setBackgroundResource(R.drawable.bg_shape_plate_number_white);
                    } else {
                        holder.letterText.setTextColor(activity.getResources().getColor(R.color.comm_text_color_white));
                        holder.letterText.setBackgroundResource(R.drawable.bg_shape_plate_number_gray);
                    }
                }
            }
            holder.letterText.setText(getItem(position));
            // The text view consumes touches, so its click is forwarded to the owning grid's item
            // listener. Each bind replaces the listener so it carries the current position.
            holder.letterText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isShortNameAdapter) {
                        nameGrid.performItemClick(null, position, getItemId(position));
                    } else {
                        letterGrid.performItemClick(null, position, getItemId(position));
                    }
                }
            });
            return convertView;
        }

        // 返回弹出的窗口上的view的序号是不是city的选项
        public boolean isCitySelector(int position) {
            // Always checks letterAdapter's list, whichever adapter it is called on, so the
            // position is taken as a letter index.
            if (selectCommonCarBean != null) {
                for (String city : selectCommonCarBean.getCitys()) {
                    if (city.equals(letterAdapter.list.get(position))) { return true; }
                }
            }
            return false;
        }

        // 返回弹出的窗口上的view的序号是不是province 的选项
        public boolean isProvinceSelector(int position) {
            if (mTrafficSupportArea != null) {
                for (TrafficSupportArea.CommonCarBean bean : mTrafficSupportArea.getCommonCar()) {
                    // Casts the list to VPlateNumber items, so this holds only for the name
                    // adapter.
                    if (((VPlateNumber) ((ArrayList) list).get(position)).shortName.equals(bean.getPrefix()) && bean.getCitys().size() > 0) { return true; }
                }
            }
            return false;
        }

        /**
         * Swaps in a new list and resets the selection to index 0 before the redraw.
         */
        public void notifyDataSetChanged(List list) {
            this.notifyDataSetInvalidated();
            this.selectIndex = 0;
            this.list = list;
            super.notifyDataSetChanged();
        }

        private boolean isShortNameAdapter;

        class LetterHolder {
            int position;
            View view;
            TextView letterText;
        }
    }

    // ------------------------------- 车牌选择逻辑 end

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void refreshUI() {

    }

    public void dismiss() {
        dlg.dismiss();
    }

    @Override
    public void onDestroy() {

    }

    public String getSelectText() {
        // The short name followed by the selected letter: a selected short name "AB" with letter
        // index 2 gives "ABC".
        String shortName = nameAdapter.getItem(nameAdapter.selectIndex).trim();
        return shortName + letterAdapter.getItem(letterAdapter.selectIndex).trim();
    }

    public boolean isShowing() {
        return dlg.isShowing();
    }



    @Override
    public void onLowMemory() {

    }

    public void show() {
        dlg.show();
    }

    // 车牌列表
    public class VPlateNumber {
        ArrayList<String> letters = new ArrayList<String>();
        public String name;
        public String shortName;
        public static final String CHINA_PLATE_NUMBER = "china_plate_number";

        /**
         * Keeps name and short from the JSON line. The letters are always the fixed 24-entry
         * array, whatever the line holds. If parsing fails, name and shortName stay null and
         * letters stays empty.
         */
        VPlateNumber(String json) {
            try {
                JSONObject object = new JSONObject(json);
                name = object.optString("name");
                shortName = object.optString("short");
                object.optJSONArray("letters");
                String[] letter = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
                for (int i = 0; i < letter.length; i++) {
                    this.letters.add(letter[i]);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public String toString() {

            // The short name serves as the cell label through PlateAdapter.getItem.
            return shortName;
        }

    }

    /**
     * Updates the label and passes the same text to the callback, if one is set.
     */
    public void onSelectTextChange(String shortName) {
        selectText.setText(shortName);
        if (callback != null) {
            callback.callBack(shortName);
        }
    }

    public void setOnSelectTextChangeCallBack(VCallBack callback) {
        this.callback = callback;
        // The new callback receives the current text at once, without waiting for a change.
        if (callback != null) {
            callback.callBack(getSelectText());
        }
    }
}
