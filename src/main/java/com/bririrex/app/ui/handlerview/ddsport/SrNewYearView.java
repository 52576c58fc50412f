/*
 * Plays a layered frame animation from PNG files stored under the directory returned by
 * PiStoreUtils.getNewYearSrDir(). initView binds one ImageView per layer and sets a path template
 * for each layer, and initLayerDrawableTotalNum counts how many frame files each layer folder
 * holds. The two refresh methods then load the requested frame into each layer, wrapping the frame
 * index by that layer's count. initLayerDrawableTotalNum has to run before refreshing; until then
 * the counts are 0 and the frame index is used without wrapping.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * function desc: 花样运动-新年版
 */
public class SrNewYearView extends SrBaseView {
    // 公共相关
    private int              layer1DrawableTotalNum;
    private int              layer2DrawableTotalNum;
    private int              layer3DrawableTotalNum;
    private int              layer4LeftDrawableTotalNum;
    private int              layer4Left1DrawableTotalNum;
    private int              layer4RightDrawableTotalNum;
    private int              layer5DrawableTotalNum;
    private int              layer6DrawableTotalNum;
    private int              layer8DrawableTotalNum;
    /**
     * Path templates relative to the New Year directory. The first %s is the subfolder and the
     * second is the frame number.
     */
    private String           layer_1;
    private String           layer_2;
    private String           layer_3;
    private String           layer_4;
    private String           layer_5;
    private String           layer_6;
    private String           layer_8;
    // 中间区域
    private ImageView ivLayer1;
    private ImageView ivLayer2;
    private ImageView ivLayer3;
    private ImageView ivLayer4Left;
    private ImageView ivLayer4Right;
    private ImageView ivLayer5;
    private ImageView ivLayer6;
    private ImageView ivLayer8;
    // debug相关
    private static final String      TAG             = "SrView_NewYear";

    public SrNewYearView(@NonNull Context context) {
        super(context);
    }

    public SrNewYearView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SrNewYearView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sr_sport_new_year_layout;
    }

    @Override
    protected void initView() {
        ivLayer1 = findViewById(R.id.iv_layer_1);
        ivLayer2 = findViewById(R.id.iv_layer_2);
        ivLayer3 = findViewById(R.id.iv_layer_3);
        ivLayer4Left = findViewById(R.id.iv_layer_4_left);
        ivLayer4Right = findViewById(R.id.iv_layer_4_right);
        ivLayer5 = findViewById(R.id.iv_layer_5);
        ivLayer6 = findViewById(R.id.iv_layer_6);
        ivLayer8 = findViewById(R.id.iv_layer_8);
        layer_1 = "layer_1/%s/%s.png";
        layer_2 = "layer_2/%s/%s.png";
        layer_3 = "layer_3/%s/%s.png";
        layer_4 = "layer_4/%s/%s.png";
        layer_5 = "layer_5/%s/%s.png";
        layer_6 = "layer_6/%s/%s.png";
        layer_8 = "layer_8/%s/%s.png";
    }

    /**
     * Only layers 3 to 6 are scaled; layers 1, 2 and 8 keep their layout size.
     */
    protected void onSizeChangedAllView(float wScale) {
        scaleSize(wScale, ivLayer3, ivLayer4Left, ivLayer4Right, ivLayer5, ivLayer6);
    }

    /**
     * Layer 1 is always hidden, layer 3 shows only when srMode is 1, and layer 6 follows
     * TimeUtils.isNight for curIndex.
     */
    public void fillVisible(int srMode, long curIndex) {
        ViewUtils.fillVisibleOrGone(false, ivLayer1);
        ViewUtils.fillVisibleOrGone(srMode == 1, ivLayer3);
        ViewUtils.fillVisibleOrGone(TimeUtils.isNight(curIndex), ivLayer6);
    }

    /**
     * Wraps the frame index by the layer's count, builds the file path and decodes it into the
     * view. For example, with a count of 24, frame 50 becomes 2 and loads "layer_1/0/2.png". If
     * the file is missing or fails to decode, the error is logged and the view keeps its previous
     * image. The stream is closed in finally.
     */
    private void imageViewSetBg(int frameIndex, String type, String type2, ImageView imageView, int drawableTotalNum) {
        if (drawableTotalNum != 0) {
            frameIndex = frameIndex % drawableTotalNum;
        }

        String basicPath = PiStoreUtils.getNewYearSrDir();
        String filePath = String.format(type, type2, frameIndex);
        FileInputStream input = null;
        try {
            input = new FileInputStream(basicPath + filePath);
            final Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch(Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(input);
        }
    }

    /**
     * Counts the frames in each layer folder. An exception from any count is caught and stops the
     * counts after it, which keep their previous values.
     */
    public void initLayerDrawableTotalNum() {
        try {
            layer1DrawableTotalNum = getLayerNum(layer_1, "0", "0");
            layer2DrawableTotalNum = getLayerNum(layer_2, "0", "0");
            layer3DrawableTotalNum = getLayerNum(layer_3, "0", "0");
            layer4LeftDrawableTotalNum = getLayerNum(layer_4, "left", "0");
            layer4Left1DrawableTotalNum = getLayerNum(layer_4, "left1", "0");
            layer4RightDrawableTotalNum = getLayerNum(layer_4, "right", "0");
            layer5DrawableTotalNum = getLayerNum(layer_5, "0", "0");
            layer6DrawableTotalNum = getLayerNum(layer_6, "0", "0");
            layer8DrawableTotalNum = getLayerNum(layer_8, "0", "0");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void reFreshCurrentSR3Frame(int frameIndex) {
        imageViewSetBg(frameIndex, layer_1, "0", ivLayer1, layer1DrawableTotalNum);
        // Layer 4 left plays the "left" folder until frameIndex reaches its count, then switches
        // to "left1". For example, with a left count of 30, frame 10 loads left/10 and frame 45
        // loads left1/(45 modulo the left1 count).
        if (frameIndex < layer4LeftDrawableTotalNum) {
            imageViewSetBg(frameIndex, layer_4, "left", ivLayer4Left, layer4LeftDrawableTotalNum);
        } else {
            imageViewSetBg(frameIndex, layer_4, "left1", ivLayer4Left, layer4Left1DrawableTotalNum);
        }
        imageViewSetBg(frameIndex, layer_4, "right", ivLayer4Right, layer4RightDrawableTotalNum);
        imageViewSetBg(frameIndex, layer_8, "0", ivLayer8, layer8DrawableTotalNum);
        imageViewSetBg(frameIndex, layer_5, "0", ivLayer5, layer5DrawableTotalNum);
        imageViewSetBg(frameIndex, layer_6, "0", ivLayer6, layer6DrawableTotalNum);
    }

    public void reFreshCurrentSR3FrameEnd(int frameIndex, int currentSrMode) {
        // Layer 2's subfolder is the current sport mode written as a string, so each mode needs
        // its own folder.
        imageViewSetBg(frameIndex, layer_2, (currentSrMode) + "", ivLayer2, layer2DrawableTotalNum);
        imageViewSetBg(frameIndex, layer_3, "0", ivLayer3, layer3DrawableTotalNum);
    }

    /**
     * Formats the template, drops the file name with FileUtils.getFileUrlNoName and counts every
     * entry in the remaining folder, so type2 only fills the dropped name part. Any non-frame file
     * in the folder also adds to the count.
     */
    private int getLayerNum(String layerType, String type, String type2) {
        int totalNum = 0;
        String path = PiStoreUtils.getNewYearSrDir() + FileUtils.getFileUrlNoName(String.format(layerType, type, type2));
        File file = new File(path);
        String[] layerFiles = file.list();
        totalNum = layerFiles == null ? 0 : layerFiles.length;
        return totalNum;
    }

    /**
     * Clears layers 2 and 3, the two layers drawn by reFreshCurrentSR3FrameEnd.
     */
    public void resetData() {
        ivLayer2.setImageBitmap(null);
        ivLayer3.setImageBitmap(null);
    }
}
