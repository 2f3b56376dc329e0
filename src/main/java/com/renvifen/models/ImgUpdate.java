package com.renvifen.models;

import java.util.List;
import java.util.Map;

/**
 * The server's soc2_img_last answer: the pictures of the post puid/ptid changed since lastUpdate.
 */
public class ImgUpdate {
	public long puid;
	public long ptid;
	public long lastUpdate;
	public List<Map<String, String>> list;
}
