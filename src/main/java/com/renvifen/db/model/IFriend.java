/*
 * Column-name constants for the friend table. Extending BaseColumns adds _ID and _COUNT, and each
 * value equals the matching Friend field name.
 */
package com.renvifen.db.model;

import android.provider.BaseColumns;

// define contract for the Friend table
public interface IFriend extends BaseColumns{
      String f_IDUser="IDUser";
      String f_name="name";
      String f_phone="phone";
      String f_email="email";
      String f_type="type";
      String f_carnos="carnos";
      String f_date="date";
      String f_isFriend="isFriend";
}
