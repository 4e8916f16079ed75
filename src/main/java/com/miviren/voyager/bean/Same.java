/*
 * A label passed between screens inside FootPrint and Intents. It holds a name, a checked flag and
 * two number keys. getId chooses between those keys, so callers that set only one of them still
 * get a usable value. The class is Serializable so it can go into Intent extras.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 标签的bean类（行程标签、出行方式、菜单项），随 FootPrint 和 Intent 传递，所以要可序列化
 */
public class Same implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String  name;
    /**
     * A record key (tagPlanId, tagMileageId, journeyId) or, in the label and traffic lists, a
     * drawable id.
     */
    private int     id;
    private int     tagId;
    /**
     * False until set. Screens flip it to mark the label as chosen.
     */
    private boolean check;
    /**
     * Drawable shown while checked; nothing sets it, so it stays 0.
     */
    private int     clickId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * A tag made with only setTagId (the search screen's plan tags) answers its tag id, which is
     * what SearchResultActivity sends as planTag.
     */
    public int getId()
    {
        // An id of 0 counts as unset. For example, setTagId(5) alone gives 5, while setId(3) plus
        // setTagId(5) gives 3. A real id of 0 always falls through to tagId.
        return id != 0 ? id : tagId;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getTagId()
    {
        return tagId;
    }

    public void setTagId(int tagId)
    {
        this.tagId = tagId;
    }

    public boolean isCheck()
    {
        return check;
    }

    public void setCheck(boolean check)
    {
        this.check = check;
    }

    public int getClickId()
    {
        return clickId;
    }
}
