package cn.rendanor.sckjy.sqlite.enitity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 搜索历史：one stored search. Written by hand in the shape greenDAO's generator gives an entity
 * (table SEARCH_HISTORY, see SearchHistoryDao).
 */
@Entity
public class SearchHistory {
    //32-hex UUID without dashes
    @Id
    private String id;
    //the query
    private String text;
    //yyyy-MM-dd HH:mm:ss
    private String date;
    //"0" while the entry is shown
    private String isDelete;

    @Generated
    public SearchHistory(String id, String text, String date, String isDelete) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.isDelete = isDelete;
    }

    @Generated
    public SearchHistory() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }
}
