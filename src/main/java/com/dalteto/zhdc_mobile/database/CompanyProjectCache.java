/*
 * Reads, writes and empties the table_company_project_info rows as CompanyProject objects.
 * findByParentId opens its own readable database through a new DatabaseHelper, selects rows by
 * parent id through DBCipherManager and maps four columns onto each object. saveProjects and
 * clearProjects hand the whole job to DBCipherManager instead. The column names written match
 * those read back, so saved rows come back through findByParentId. Every method catches and prints
 * any exception rather than throwing it.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CompanyProjectCache {

    /**
     * Holder for one row, with each field mapped to one COMPANY_PROJECT_* text column; a field
     * read from a null column is null.
     */
    public static class CompanyProject{
        public String projectId;
        public String projectName;
        public String projectCode;
        public String parentId;
    }

    //根据parent_id从数据库中获取公司项目信息
    public static List<CompanyProject> findByParentId(String parent_id){
        List<CompanyProject> list = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = databaseHelper.getReadableDatabase("DATABASE_KEY_PLACEHOLDER");
            if (!database.isOpen()) {
                databaseHelper.onOpen(database);
            }
            // Rows are selected by the COMPANY_PROJECT_PARENTID column; when nothing matches, the
            // loop never runs and an empty list is returned.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByStringValue(database, "table_company_project_info", "COMPANY_PROJECT_PARENTID", parent_id);
            while(cursor.moveToNext()){
                CompanyProject info = new CompanyProject();
                info.projectName = cursor.getString(cursor.getColumnIndex("COMPANY_PROJECT_NAME"));
                info.projectId = cursor.getString(cursor.getColumnIndex("COMPANY_PROJECT_ID"));
                info.parentId = cursor.getString(cursor.getColumnIndex("COMPANY_PROJECT_PARENTID"));
                info.projectCode = cursor.getString(cursor.getColumnIndex("COMPANY_PROJECT_CODE"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it came from, and the database is closed
            // here because create() gave this method its own helper.
            if(cursor!=null){
                cursor.close();
            }
            if (database != null && database.isOpen()){
                database.close();
            }
        }
        return list;

    }

    /**
     * There is no duplicate check, and the table has no unique column, so saving the same project
     * twice stores two rows; call clearProjects first to replace the set. A null list throws
     * inside the try and is only printed.
     */
    public static void saveProjects(List<CompanyProject> companyProjects){
        try {
            List<ContentValues> valueList = new ArrayList<>();
            for(CompanyProject company_project : companyProjects) {
                ContentValues values = new ContentValues();
                values.put("COMPANY_PROJECT_CODE", company_project.projectCode);
                values.put("COMPANY_PROJECT_PARENTID", company_project.parentId);
                values.put("COMPANY_PROJECT_NAME", company_project.projectName);
                values.put("COMPANY_PROJECT_ID", company_project.projectId);
                valueList.add(values);
            }
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("table_company_project_info", valueList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void clearProjects(){
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_company_project_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
