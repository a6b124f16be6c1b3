/*
 * Provides static create, read, update and delete helpers over six SQLite tables that hold topics,
 * their questions, and each question's body, options, option contents and explanations. Rows are
 * tied together by tid (topic) and qid (question) columns, while option contents point at their
 * option through oid, which holds the option row's SQLite rowid. The insert helpers for body,
 * option, option-content and explanation rows write the new rowid back into the model through
 * setMyid, and the matching update and delete helpers later find those rows by that rowid. Query
 * helpers close their cursor in finally and print exceptions instead of throwing them.
 * deleteOptionInfo and updateOptionRightAnswer group their writes in a transaction, while the
 * other writes run on their own.
 */
package com.pelvelix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvelix.model.MyQuBodyInfo;
import com.pelvelix.model.MyQuExplainInfo;
import com.pelvelix.model.MyQuOptionContentInfo;
import com.pelvelix.model.MyQuOptionInfo;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;

import java.util.ArrayList;
import java.util.List;

public class QuestionUtils {

	/**
	 * Writes one topicInfo row and returns false for a null model. The boolean only reports
	 * whether an exception was thrown: SQLiteDatabase.insert signals a failed write by returning
	 * -1 rather than throwing, and this method discards that value.
	 */
	public static boolean insertTopic(SQLiteDatabase database,MyTopicInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("tid", info.getTid());
			contentValues.put("title", info.getTitle());
			contentValues.put("catetory", info.getCategoryId());
			contentValues.put("course", info.getCourseId());
			contentValues.put("course_name", info.getCourseName());
			contentValues.put("password", info.getPassword());
			contentValues.put("reward", info.getReward());
			contentValues.put("maxRewardNumber", info.getMaxRewardNumber());
			contentValues.put("seconds", info.getSeconds());
			contentValues.put("showAnswer", info.getShowAnswer());
			database.insert("topicInfo", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Reads the first topicInfo row whose tid matches. Returns null when no row matches or the
	 * query throws. The tid on the result is copied from the argument rather than read back from
	 * the cursor.
	 */
	public static MyTopicInfo queryTopic(SQLiteDatabase database,long tid){
		Cursor cursor = null; 
		MyTopicInfo myTopicInfo = null;
		try {
			String sql = "tid=?";
			String[] values = new String[]{String.valueOf(tid)};
			String[] columns = new String[]{"tid", "title", "catetory", "course", "course_name", "password", "reward",
					"maxRewardNumber", "seconds", "showAnswer"};
			cursor = database.query("topicInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					myTopicInfo = new MyTopicInfo();
					myTopicInfo.setTid(tid);
					myTopicInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					myTopicInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("catetory")));
					myTopicInfo.setCourseId(cursor.getLong(cursor.getColumnIndex("course")));
					myTopicInfo.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
					myTopicInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					myTopicInfo.setReward(cursor.getInt(cursor.getColumnIndex("reward")));
					myTopicInfo.setMaxRewardNumber(cursor.getInt(cursor.getColumnIndex("maxRewardNumber")));
					myTopicInfo.setSeconds(cursor.getInt(cursor.getColumnIndex("seconds")));
					myTopicInfo.setShowAnswer(cursor.getInt(cursor.getColumnIndex("showAnswer")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return myTopicInfo;
	}
	
	/**
	 * Unlike the other delete helpers, this tests tid != 0, so any nonzero tid, negative ones
	 * included, becomes a filter. With tid 0 the where clause stays empty, and
	 * SQLiteDatabase.delete then removes every topicInfo row.
	 */
	public static boolean deleteToppic(SQLiteDatabase database,long tid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		if(tid != 0){
			sql = "tid=?";
			values = new String[]{String.valueOf(tid)};
		}
		long ret = database.delete("topicInfo", sql, values);
		if(ret < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * Stores one questionInfo row that links qid to its topic tid. No rowid is written back,
	 * because questions are later addressed by the qid and tid pair.
	 */
	public static boolean insertQuestionInfo(SQLiteDatabase database, MyQuestionInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("tid", info.getTid());
			contentValues.put("qid", info.getQid());
			contentValues.put("type", info.getTypeId());
			contentValues.put("score", info.getScore());
			contentValues.put("question_id", info.getQuestionId());
			database.insert("questionInfo", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Builds the filter from whichever ids are positive. For example, tid 5 with qid 0 gives
	 * "tid=?" with ["5"], both positive gives "qid=? and tid=?", and both 0 or below leaves the
	 * filter empty so every question row is returned. Returns null, not an empty list, when
	 * nothing matches or the query fails.
	 */
	public static List<MyQuestionInfo> queryQuestionInfo(SQLiteDatabase database,long tid, long qid){
		List<MyQuestionInfo> list = null;
		Cursor cursor = null; 
		try {
			String sql = "";
			String[] values = null;
			if(qid > 0){
				sql = "qid=?";
				values = new String[]{String.valueOf(qid)};
			}
			// The tid branch replaces the qid-only filter, so the argument array keeps the same
			// order as the placeholders.
			if(tid > 0){
				if(qid > 0){
					sql = "qid=? and tid=?";
					values = new String[]{String.valueOf(qid),String.valueOf(tid)};
				}else{
					sql = "tid=?";
					values = new String[]{String.valueOf(tid)};
				}
			}
			String[] columns = new String[]{"tid", "qid", "type", "score", "question_id"};
			cursor = database.query("questionInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				list = new ArrayList<MyQuestionInfo>();
				// Column positions are looked up once before the loop, since they are the same for
				// every row.
				int tidIndex = cursor.getColumnIndex("tid");
				int qidIndex = cursor.getColumnIndex("qid");
				int typeIndex = cursor.getColumnIndex("type");
				int scoreIndex = cursor.getColumnIndex("score");
				int questionidIndex = cursor.getColumnIndex("question_id");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyQuestionInfo info = new MyQuestionInfo();
					info.setTid(cursor.getLong(tidIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setTypeId(cursor.getInt(typeIndex));
					info.setScore(cursor.getInt(scoreIndex));
					info.setQuestionId(cursor.getLong(questionidIndex));
					list.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Uses the same positive-id filter rules as queryQuestionInfo, so with both ids 0 or below the
	 * whole questionInfo table is cleared. Body, option and explanation rows of the deleted
	 * questions stay in their own tables.
	 */
	public static boolean deleteMyQuestion(SQLiteDatabase database,long tid,long qid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		if(qid > 0){
			sql = "qid=?";
			values = new String[]{String.valueOf(qid)};
		}
		if(tid > 0){
			if(qid > 0){
				sql = "qid=? and tid=?";
				values = new String[]{String.valueOf(qid),String.valueOf(tid)};
			}else{
				sql = "tid=?";
				values = new String[]{String.valueOf(tid)};
			}
		}
		long ret = database.delete("questionInfo", sql, values);
		if(ret < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * Rewrites type, score and question_id of the row keyed by the model's qid and tid pair.
	 * Returns false when no row has that pair, because update then reports 0 affected rows.
	 */
	public static boolean updateQuestionInfo(SQLiteDatabase database, MyQuestionInfo info){
		if(info == null){
			return false;
		}
		String sql = "qid=? and tid=?";
		String[] values = new String[]{String.valueOf(info.getQid()),String.valueOf(info.getTid())};
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("type", info.getTypeId());
			contentValues.put("score", info.getScore());
			contentValues.put("question_id", info.getQuestionId());
			long ret = database.update("questionInfo", contentValues, sql, values);
			if(ret == 0){
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * The rowid returned by insert is kept in myid, so updateBodyInfo and deleteBodyInfo can
	 * address this exact row. A failed write stores -1 there while the method still returns true.
	 */
	public static boolean insertBodyInfo(SQLiteDatabase database, MyQuBodyInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("qid", info.getQid());
			contentValues.put("type", info.getContentType());
			contentValues.put("content", info.getContent());
			long ret = database.insert("bodyInfo", null, contentValues);
			info.setMyid(ret);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Changes only the content column; type and qid stay as inserted. myid must come from
	 * insertBodyInfo or queryBodyInfo, otherwise no row matches and false is returned.
	 */
	public static boolean updateBodyInfo(SQLiteDatabase database, MyQuBodyInfo info){
		if(info == null){
			return false;
		}
		String sql = "rowid=?";
		String[] values = new String[]{String.valueOf(info.getMyid())};
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("content", info.getContent());
			long ret = database.update("bodyInfo", contentValues, sql, values);
			if(ret == 0){
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * rowid is named in the column list so that each result carries, as myid, the key used by
	 * updateBodyInfo and deleteBodyInfo. A qid of 0 or below returns the body rows of every
	 * question, and no match gives null. No order-by is passed, so rows come back in whatever
	 * order SQLite returns.
	 */
	public static List<MyQuBodyInfo> queryBodyInfo(SQLiteDatabase database,long qid){
		List<MyQuBodyInfo> list = null;
		Cursor cursor = null; 
		try {
			String sql = "";
			String[] values = null;
			if(qid > 0){
				sql = "qid=?";
				values = new String[]{String.valueOf(qid)};
			}
			String[] columns = new String[]{"rowid", "qid", "type", "content"};
			cursor = database.query("bodyInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				list = new ArrayList<MyQuBodyInfo>();
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int qidIndex = cursor.getColumnIndex("qid");
				int typeIndex = cursor.getColumnIndex("type");
				int contentIndex = cursor.getColumnIndex("content");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyQuBodyInfo info = new MyQuBodyInfo();
					info.setMyid(cursor.getLong(rowIdIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setContentType(cursor.getString(typeIndex));
					info.setContent(cursor.getString(contentIndex));
					list.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Combines filters according to which ids are positive. qid 7 with myid 0 deletes every body
	 * row of question 7, and qid 0 with myid 12 deletes rowid 12. With both positive, rowid 12 is
	 * deleted only if it belongs to question 7, and with both 0 or below bodyInfo is emptied.
	 */
	public static boolean deleteBodyInfo(SQLiteDatabase database,long qid,long myid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		if(qid > 0){
			sql = "qid=?";
			values = new String[]{String.valueOf(qid)};
		}
		if(myid > 0){
			// An empty sql here means qid added no condition, so the rowid test stands alone.
			if(TextUtils.isEmpty(sql)){
				sql = "rowid=?";
				values = new String[]{String.valueOf(myid)};
			}else{
				sql = "qid=? and rowid=?";
				values = new String[]{String.valueOf(qid),String.valueOf(myid)};
			}
		}
		long ret = database.delete("bodyInfo", sql, values);
		if(ret < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * The rowid saved into myid is the key that option-content rows must carry in their oid
	 * column. queryOptionInfo uses it to find them and deleteOptionInfo uses it to remove them.
	 */
	public static boolean insertOptionInfo(SQLiteDatabase database, MyQuOptionInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("qid", info.getQid());
			contentValues.put("label", info.getLabel());
			contentValues.put("is_right", info.getIsRight());
			long ret = database.insert("optionInfo", null, contentValues);
			info.setMyid(ret);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Finds one option of a question by its label, taking the first row if several share that
	 * label. The result object is created as soon as the cursor has rows. Returns null when no
	 * option matches or the query throws, and does not load the option's content list.
	 */
	public static MyQuOptionInfo queryOptionInfoWithLabel(SQLiteDatabase database,long qid,String label){
		MyQuOptionInfo optionInfo = null;
		Cursor cursor = null; 
		try {
			String sql = "label=? and qid=?";
			String[] values = new String[]{label, String.valueOf(qid)};
			String[] columns = new String[]{"rowid", "qid", "type", "content", "label", "is_right"};
			cursor = database.query("optionInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				optionInfo = new MyQuOptionInfo();
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					int rowIdIndex = cursor.getColumnIndex("rowid");
					int qidIndex = cursor.getColumnIndex("qid");
					int labelIndex = cursor.getColumnIndex("label");
					int answerIndex = cursor.getColumnIndex("is_right");
					optionInfo.setMyid(cursor.getLong(rowIdIndex));
					optionInfo.setQid(cursor.getLong(qidIndex));
					optionInfo.setLabel(cursor.getString(labelIndex));
					optionInfo.setIsRight(cursor.getInt(answerIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return optionInfo;
	}
	
	/**
	 * Returns the options sorted by label and runs a second query for each one to attach its
	 * option-content rows, so a question with four options costs five queries. An option with no
	 * content gets an empty list rather than null. The outer result is null when no option
	 * matches.
	 */
	public static List<MyQuOptionInfo> queryOptionInfo(SQLiteDatabase database,long qid){
		List<MyQuOptionInfo> list = null;
		Cursor cursor = null; 
		try {
			String sql = "";
			String[] values = null;
			if(qid > 0){
				sql = "qid=?";
				values = new String[]{String.valueOf(qid)};
			}
			String[] columns = new String[]{"rowid", "qid", "type", "content", "label", "is_right"};
			cursor = database.query("optionInfo", columns,sql,values, null, null, "label asc");
			if(cursor != null && cursor.getCount()>0){
				list = new ArrayList<MyQuOptionInfo>();
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int qidIndex = cursor.getColumnIndex("qid");
				int labelIndex = cursor.getColumnIndex("label");
				int answerIndex = cursor.getColumnIndex("is_right");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyQuOptionInfo info = new MyQuOptionInfo();
					info.setMyid(cursor.getLong(rowIdIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setLabel(cursor.getString(labelIndex));
					info.setIsRight(cursor.getInt(answerIndex));
					list.add(info);
					// The nested lookup uses the option row's own qid and rowid, so it still pairs
					// correctly when the outer query was unfiltered because qid was 0 or below.
					List<MyQuOptionContentInfo> contentInfoList= queryOptionContentInfo(database, info.getQid(),info.getMyid());
					info.setContentInfoList(contentInfoList);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	// Deletes the matching options together with their option contents in one transaction.
	public static boolean deleteOptionInfo(SQLiteDatabase database,long qid,long myid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		String optionContentsql = "";
		String[] optionContentvalues = null;
		if(qid > 0){
			sql = "qid=?";
			values = new String[]{String.valueOf(qid)};
			optionContentsql = "qid=?";
			optionContentvalues = new String[]{String.valueOf(qid)};
		}
		// An option's rowid is stored in the oid column of optionContentInfo, so the two where
		// clauses are built in step. For example, qid 3 with myid 9 deletes option rowid 9 of
		// question 3 and every content row with qid 3 and oid 9.
		if(myid > 0){
			if(TextUtils.isEmpty(sql)){
				sql = "rowid=?";
				values = new String[]{String.valueOf(myid)};
				optionContentsql = "oid=?";
				optionContentvalues = new String[]{String.valueOf(myid)};
			}else{
				sql = "qid=? and rowid=?";
				values = new String[]{String.valueOf(qid),String.valueOf(myid)};
				optionContentsql = "qid=? and oid=?";
				optionContentvalues = new String[]{String.valueOf(qid),String.valueOf(myid)};
			}
		}
		// If either delete throws, endTransaction runs without setTransactionSuccessful, and both
		// deletes are rolled back. With both ids 0 or below the filters are empty, so both tables
		// are cleared.
		try {
			database.beginTransaction();
			database.delete("optionInfo", sql, values);
			database.delete("optionContentInfo", optionContentsql, optionContentvalues);
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			result = false;
			database.endTransaction();
		}
		return result;
	}
	
	/**
	 * Writes is_right for each option by its rowid inside one transaction, so either all the flags
	 * change together or, on an exception, none do. An option whose myid matches no row is skipped
	 * without changing the result. An empty list commits nothing and returns true.
	 */
	public static boolean updateOptionRightAnswer(SQLiteDatabase database, List<MyQuOptionInfo> infoList){
		if(infoList == null){
			return false;
		}
		String sql = "rowid=?";
		boolean result = true;
		try {
			database.beginTransaction();
			for(int i=0;i<infoList.size();i++){
				String[] values = new String[]{String.valueOf(infoList.get(i).getMyid())};
				ContentValues contentValues = new ContentValues();
				contentValues.put("is_right", infoList.get(i).getIsRight());
				database.update("optionInfo", contentValues, sql, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			database.endTransaction();
		}
		return result;
	}
	
	/**
	 * oid should hold the owning option's myid, because queryOptionInfo and deleteOptionInfo match
	 * content rows to options through that column.
	 */
	public static boolean insertOptionContentInfo(SQLiteDatabase database, MyQuOptionContentInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("qid", info.getQid());
			contentValues.put("oid", info.getOid());
			contentValues.put("type", info.getContentType());
			contentValues.put("content", info.getContent());
			long ret = database.insert("optionContentInfo", null, contentValues);
			info.setMyid(ret);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Changes only the content text of the row chosen by myid. Returns false when no row has that
	 * rowid or the update throws.
	 */
	public static boolean updateOptionContentInfo(SQLiteDatabase database, MyQuOptionContentInfo info){
		if(info == null){
			return false;
		}
		String sql = "rowid=?";
		String[] values = new String[]{String.valueOf(info.getMyid())};
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("content", info.getContent());
			long ret = database.update("optionContentInfo", contentValues, sql, values);
			if(ret == 0){
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * This list query starts with an empty list, so callers get an empty list, never null, when
	 * nothing matches or the query fails. Rows are ordered by rowid. Filters follow the
	 * positive-id rule: qid 0 with oid 9 gives "oid=?", and both positive narrows the match to
	 * both.
	 */
	public static List<MyQuOptionContentInfo> queryOptionContentInfo(SQLiteDatabase database,long qid,long oid){
		List<MyQuOptionContentInfo> list = new ArrayList<MyQuOptionContentInfo>();
		Cursor cursor = null; 
		try {
			String sql = "";
			String[] values = null;
			if(qid > 0){
				sql = "qid=?";
				values = new String[]{String.valueOf(qid)};
			}
			if(oid > 0){
				if(qid > 0){
					sql = "qid=? and oid=?";
					values = new String[]{String.valueOf(qid),String.valueOf(oid)};
				}else{
					sql = "oid=?";
					values = new String[]{String.valueOf(oid)};
				}
			}
			String[] columns = new String[]{"rowid", "qid", "oid", "type", "content"};
			cursor = database.query("optionContentInfo", columns,sql,values, null, null, "rowid asc");
			if(cursor != null && cursor.getCount()>0){
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int qidIndex = cursor.getColumnIndex("qid");
				int oidIndex = cursor.getColumnIndex("oid");
				int typeIndex = cursor.getColumnIndex("type");
				int contentIndex = cursor.getColumnIndex("content");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyQuOptionContentInfo info = new MyQuOptionContentInfo();
					info.setMyid(cursor.getLong(rowIdIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setOid(cursor.getLong(oidIndex));
					info.setContentType(cursor.getString(typeIndex));
					info.setContent(cursor.getString(contentIndex));
					list.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Looks up one option-content row by its rowid. The catch returns null directly, and the
	 * finally block still closes the cursor before that return completes.
	 */
	public static MyQuOptionContentInfo queryOptionContentInfo(SQLiteDatabase database,long cid){
		Cursor cursor = null; 
		MyQuOptionContentInfo info = null;
		try {
			String sql = "rowid=?";
			String[] values = new String[]{String.valueOf(cid)};
			String[] columns = new String[]{"rowid", "qid", "oid", "type", "content"};
			cursor = database.query("optionContentInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int qidIndex = cursor.getColumnIndex("qid");
				int oidIndex = cursor.getColumnIndex("oid");
				int typeIndex = cursor.getColumnIndex("type");
				int contentIndex = cursor.getColumnIndex("content");
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					info = new MyQuOptionContentInfo();
					info.setMyid(cursor.getLong(rowIdIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setOid(cursor.getLong(oidIndex));
					info.setContentType(cursor.getString(typeIndex));
					info.setContent(cursor.getString(contentIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return info;
	}
	
	/**
	 * Filters by option and by row. oid 9 with cid 0 removes every content row of option 9, oid 0
	 * with cid 15 removes rowid 15, and both 0 or below clears optionContentInfo.
	 */
	public static boolean deleteOptionContentInfo(SQLiteDatabase database,long oid,long cid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		if(oid > 0){
			sql = "oid=?";
			values = new String[]{String.valueOf(oid)};
		}
		if(cid > 0){
			if(TextUtils.isEmpty(sql)){
				sql = "rowid=?";
				values = new String[]{String.valueOf(cid)};
			}else{
				sql = "oid=? and rowid=?";
				values = new String[]{String.valueOf(oid),String.valueOf(cid)};
			}
		}
		long ret = database.delete("optionContentInfo", sql, values);
		if(ret < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * As in insertBodyInfo, the new rowid becomes myid, which updateExplainInfo and
	 * deleteExplainInfo use to reach this row.
	 */
	public static boolean insertExplainInfo(SQLiteDatabase database, MyQuExplainInfo info){
		if(info == null){
			return false;
		}
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("qid", info.getQid());
			contentValues.put("type", info.getContentType());
			contentValues.put("content", info.getContent());
			long ret = database.insert("explainInfo", null, contentValues);
			info.setMyid(ret);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * A qid of 0 or below returns the explanations of every question. No match, or a failed query,
	 * yields null.
	 */
	public static List<MyQuExplainInfo> queryExplainInfo(SQLiteDatabase database,long qid){
		List<MyQuExplainInfo> list = null;
		Cursor cursor = null; 
		try {
			String sql = "";
			String[] values = null;
			if(qid > 0){
				sql = "qid=?";
				values = new String[]{String.valueOf(qid)};
			}
			String[] columns = new String[]{"rowid", "qid", "type", "content"};
			cursor = database.query("explainInfo", columns,sql,values, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				list = new ArrayList<MyQuExplainInfo>();
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int qidIndex = cursor.getColumnIndex("qid");
				int typeIndex = cursor.getColumnIndex("type");
				int contentIndex = cursor.getColumnIndex("content");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyQuExplainInfo info = new MyQuExplainInfo();
					info.setMyid(cursor.getLong(rowIdIndex));
					info.setQid(cursor.getLong(qidIndex));
					info.setContentType(cursor.getString(typeIndex));
					info.setContent(cursor.getString(contentIndex));
					list.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * eid is an explainInfo rowid, the myid set on insert. It combines with qid the same way as in
	 * deleteBodyInfo, and both 0 or below empties the table.
	 */
	public static boolean deleteExplainInfo(SQLiteDatabase database,long qid,long eid){
		boolean result = true;
		String sql = "";
		String[] values = null;
		if(qid > 0){
			sql = "qid=?";
			values = new String[]{String.valueOf(qid)};
		}
		if(eid > 0){
			if(TextUtils.isEmpty(sql)){
				sql = "rowid=?";
				values = new String[]{String.valueOf(eid)};
			}else{
				sql = "qid=? and rowid=?";
				values = new String[]{String.valueOf(qid),String.valueOf(eid)};
			}
		}
		long ret = database.delete("explainInfo", sql, values);
		if(ret < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * Only content changes. Returns false when myid matches no row.
	 */
	public static boolean updateExplainInfo(SQLiteDatabase database, MyQuExplainInfo info){
		if(info == null){
			return false;
		}
		String sql = "rowid=?";
		String[] values = new String[]{String.valueOf(info.getMyid())};
		boolean result = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("content", info.getContent());
			long ret = database.update("explainInfo", contentValues, sql, values);
			if(ret == 0){
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Empties all six tables by passing an empty where clause, which makes delete remove every
	 * row. The deletes run one after another without a transaction, so an exception partway
	 * through leaves the later tables untouched and propagates to the caller.
	 */
	public static void deleteAllCache(SQLiteDatabase database){
		String sql = "";
		String[] values = null;
		database.delete("explainInfo", sql, values);
		database.delete("bodyInfo", sql, values);
		database.delete("optionContentInfo", sql, values);
		database.delete("optionInfo", sql, values);
		database.delete("questionInfo", sql, values);
		database.delete("topicInfo", sql, values);
	}
}
