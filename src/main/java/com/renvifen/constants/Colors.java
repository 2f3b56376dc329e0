package com.renvifen.constants;

import android.graphics.Color;

public class Colors {
	public static int green_009933 = Color.rgb(0x00, 0x99, 0x33);
}
