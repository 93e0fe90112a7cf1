package com.soldalin.game;

import com.soldalin.xiangsu.R;

public class RatioLayoutAttrs {
    public static final int[] RatioLayout = R.styleable.RatioLayout;
}
