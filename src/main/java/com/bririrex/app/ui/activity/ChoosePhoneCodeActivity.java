/*
 * Lists the fixed region entries with localized country names and returns the calling code of the
 * picked row. Rows are built in CODES order, so the clicked position indexes CODES directly, and
 * the returned value never contains the plus sign shown in the row.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the calling code of a country or region; the code (digits only) goes back as
 * key_phone_code.
 */
public class ChoosePhoneCodeActivity extends AbsActionbarActivity {
    /** Region and its calling code. */
    private static final String[][] CODES = {
            {"US", "1"}, {"CA", "1"}, {"GB", "44"}, {"IE", "353"}, {"FR", "33"}, {"DE", "49"}, {"IT", "39"},
            {"ES", "34"}, {"PT", "351"}, {"NL", "31"}, {"BE", "32"}, {"CH", "41"}, {"AT", "43"}, {"SE", "46"},
            {"NO", "47"}, {"DK", "45"}, {"FI", "358"}, {"PL", "48"}, {"CZ", "420"}, {"GR", "30"}, {"TR", "90"},
            {"RU", "7"}, {"UA", "380"}, {"IL", "972"}, {"AE", "971"}, {"SA", "966"}, {"IN", "91"}, {"PK", "92"},
            {"TH", "66"}, {"VN", "84"}, {"MY", "60"}, {"SG", "65"}, {"ID", "62"}, {"PH", "63"}, {"JP", "81"},
            {"KR", "82"}, {"HK", "852"}, {"MO", "853"}, {"TW", "886"}, {"CN", "86"}, {"AU", "61"}, {"NZ", "64"},
            {"ZA", "27"}, {"EG", "20"}, {"NG", "234"}, {"MX", "52"}, {"BR", "55"}, {"AR", "54"}, {"CL", "56"},
            {"CO", "57"}, {"PE", "51"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (String[] code : CODES) {
            // A Locale with an empty language gives the country name in the device language; for
            // example, {"DE", "49"} shows as "Germany  +49" in English.
            rows.add(new Locale("", code[0]).getDisplayCountry() + "  +" + code[1]);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position maps straight to CODES because the adapter holds only these rows. US
            // and CA both return "1".
            setResult(RESULT_OK, new Intent().putExtra("key_phone_code", CODES[position][1]));
            finish();
        });
        setContentView(listView);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
