/*
 * Holds the Facebook login permission list and the Graph API field strings for friends with large
 * pictures, photo albums, and the fields parameter name.
 */
package com.renvifen.helpers;

import java.util.Arrays;
import java.util.List;

public class HelperFB
{
	public static final List<String> permission = Arrays.asList("public_profile", "email", "user_photos", "user_location", "user_gender");
	public static final String FB_FRIEND_FIELDS = "taggable_friends.fields(id,name,picture.type(large))";
	public static final String FB_PHOTO_ALBUM_FIELDS = "albums.fields(id,name,photos.fields(id,picture,source),cover_photo)";
	public static final String FB_FIELDS_PARAM = "fields";
}
