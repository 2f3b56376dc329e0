/*
 * Factory methods that each return a new Comparator for sorting the app's lists: string maps,
 * users, chat messages, shared objects, comments, ranks and shared images. Most compare one time,
 * count or rank field, and the descending variants get their order by passing the arguments in
 * swapped order. Nearly all wrap the comparison in a try/catch that leaves the result at 0, so a
 * pair that throws (for example from a null field) counts as equal. The ShareObj comparators fall
 * back to ShareObj's own compareTo, reversed, when their counts tie.
 */
package com.renvifen.constants;

import com.renvifen.db.model.Rank;
import com.renvifen.db.model.ShareCmmt;
import com.renvifen.db.model.ShareObj;
import com.renvifen.models.Chat;
import com.renvifen.models.TUser;
import com.renvifen.shareImg.ShareImg;

import java.util.Comparator;
import java.util.HashMap;

public class Comparators {

	/**
	 * A missing "type" is treated as "12", so such entries group with type "12". Entries of the
	 * same type sort case-insensitively by FNO, then by FName. Entries of different types put "11"
	 * first when type is 1, and "10" first for any other type; the rest sort by case-insensitive
	 * type text. For example, with type 1, t1="11" and t2="12" give -1. An exception, such as a
	 * missing FNO, yields 0.
	 */
	public static Comparator<HashMap<String,String>> chann(final int type){
		   return new Comparator<HashMap<String, String>>() {
		          public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
		        	  int com=0;try{
		              String t1 = object1.get("type");
		              String t2 = object2.get("type");
		              if (t1==null)t1="12";if (t2==null)t2="12";
		              if ((t1!=null && t1.equals(t2)) || (t1==null && t2==null)){
	        			  com= object1.get("FNO").compareToIgnoreCase(object2.get("FNO"));
	        			  if (com==0)com= object1.get("FName").compareToIgnoreCase(object2.get("FName"));
		              }else{
		            	  if (type==1){
		            		  if ("11".equals(t1))com=-1;else
		            		  if ("11".equals(t2))com= 1;else
		            		  if (t1!=null)com= t1.compareToIgnoreCase(t2);
		            	  }else
	            		  if ("10".equals(t1))com=-1;else
	            		  if ("10".equals(t2))com= 1;else
	            		  if (t1!=null)com= t1.compareToIgnoreCase(t2);
		              }
		        	  }catch(Exception ex){}
		        	  return com;
		          }
		      };
	}
	/**
	 * Case-sensitive order by Name, then by Login on a tie; a null Name or Login yields 0.
	 */
	public static Comparator<TUser> userNameLogin(){
		   return new Comparator<TUser>() {
		          public int compare(TUser object1, TUser object2) {
		        	  int com=0;try{com=object1.Name.compareTo(object2.Name);
		              if (com==0)
		            	  com=object1.Login.compareTo(object2.Login);
		        	  }catch(Exception ex){}
		        	  return com;
		          }
		      };
	}
	public static Comparator<Chat> chat(){
		return new Comparator<Chat>() {
			public int compare(Chat object1,Chat object2){
		        	  // Ascending by time: the long on the right is autoboxed to match
		        	  // Long.compareTo.
		        	  int com=0;try{com=Long.valueOf(object1.time).compareTo(object2.time);
		        	  }catch(Exception ex){}
		        	  return com;
		          }
			};
	}
	public static Comparator<Chat> chatDes(){
		return new Comparator<Chat>() {
			public int compare(Chat object1,Chat object2){
		        	  // Swapping the operands gives newest-first order.
		        	  int com=0;try{com=Long.valueOf(object2.time).compareTo(object1.time);
		        	  }catch(Exception ex){}
		        	  return com;
		          }
			};
	}
	
	public static Comparator<ShareObj> shareObjbyTime(){
		return new Comparator<ShareObj>() {
			public int compare(ShareObj object1,ShareObj object2){
		        	  // The reverse of ShareObj's own compareTo order.
		        	  return object2.compareTo(object1);
		          }
			};
	}
	public static Comparator<ShareObj> shareObjbyView(){
		return new Comparator<ShareObj>() {
			public int compare(ShareObj object1,ShareObj object2){
		        	  // Highest vc first; for example, vc 5 sorts before vc 3. Equal counts, or an
		        	  // exception, fall through to the reversed compareTo.
		        	  int com=0;try{com=Long.valueOf(object2.vc).compareTo(object1.vc);
		        	  }catch(Exception ex){}
		        	  if (com==0)com=object2.compareTo(object1);
		        	  return com;
		          }
			};
	}
	public static Comparator<ShareObj> shareObjbyComment(){
		return new Comparator<ShareObj>() {
			public int compare(ShareObj object1,ShareObj object2){
		        	  // Highest cc first, with the same tie-break as shareObjbyView.
		        	  int com=0;try{com=Long.valueOf(object2.cc).compareTo(object1.cc);
		        	  }catch(Exception ex){}
		        	  if (com==0)com=object2.compareTo(object1);
		        	  return com;
		          }
			};
	}
	public static Comparator<ShareObj> shareObjbyLike(){
		return new Comparator<ShareObj>() {
			public int compare(ShareObj object1,ShareObj object2){
		        	  // Highest lc first, with the same tie-break as shareObjbyView.
		        	  int com=0;try{com=Long.valueOf(object2.lc).compareTo(object1.lc);
		        	  }catch(Exception ex){}
		        	  if (com==0)com=object2.compareTo(object1);
		        	  return com;
		          }
			};
	}
	
	public static Comparator<ShareCmmt> commentDesc(){
		return new Comparator<ShareCmmt>() {
			public int compare(ShareCmmt object1,ShareCmmt object2){
		        	  // Newest comment first.
		        	  int com=0;try{com=Long.valueOf(object2.time).compareTo(object1.time);
		        	  }catch(Exception ex){}
		        	  return com;
		          }
			};
	}
	public static Comparator<ShareCmmt> commentAsc(){
		return new Comparator<ShareCmmt>() {
			public int compare(ShareCmmt object1,ShareCmmt object2){
		        	  // Oldest comment first.
		        	  int com=0;try{com=Long.valueOf(object1.time).compareTo(object2.time);
		        	  }catch(Exception ex){}
		        	  return com;
		          }
			};
	}
	
	public static Comparator<Rank> compRnk(){
		return new Comparator<Rank>() {
			public int compare(Rank object1,Rank object2){
		        	  // Lowest rnk first. If rnk ties, or its comparison throws, the earlier time
		        	  // wins.
		        	  int com=0;try{com=Integer.valueOf(object1.rnk).compareTo(object2.rnk);
		        	  }catch(Exception ex){}
		        	  if (com==0){
		        		  com=Long.valueOf(object1.time).compareTo(object2.time);
		        	  }
		        	  return com;
		          }
			};
	}
	

	/**
	 * Newest picture first.
	 */
	public static Comparator<ShareImg> shareImgsDesc(){
		return new Comparator<ShareImg>() {
			public int compare(ShareImg object1,ShareImg object2){
				// The swapped arguments give descending time. There is no try/catch here, so a
				// null element throws NullPointerException.
				return Long.compare(object2.time, object1.time);
			}
		};
	}
}
