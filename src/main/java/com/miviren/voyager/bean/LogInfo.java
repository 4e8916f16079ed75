/*
 * A data holder for one saved log as stored locally: its row id, the journey it belongs to, the
 * text, nine image path slots, a date string and a state number. The accessors only read and write
 * their fields with no checks. Unset paths stay null and unset numbers stay 0, so a reader must
 * test each of the nine slots to find the images present.
 */
package com.miviren.voyager.bean;

/**
 * 本地保存的日志（表 logInfo 的一行），最多九张图片的本地路径
 */
public class LogInfo
{
    /**
     * Row key of the saved log. It is 0 until set.
     */
    private int    id;
    /**
     * Links the log to a journey. It is 0 until set.
     */
    private int    journeyId;
    private String logContent;
    /**
     * The nine slots are separate fields, not an array. Code that fills or reads them goes through
     * nine getters and setters by hand, and a slot left empty stays null.
     */
    private String imagePath1;
    private String imagePath2;
    private String imagePath3;
    private String imagePath4;
    private String imagePath5;
    private String imagePath6;
    private String imagePath7;
    private String imagePath8;
    private String imagePath9;
    private String date;      // 存在 letterTime 列
    /**
     * An int kept with the row. This class gives its values no meaning and keeps 0 until set.
     */
    private int    state;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getJourneyId()
    {
        return journeyId;
    }

    public void setJourneyId(int journeyId)
    {
        this.journeyId = journeyId;
    }

    public String getLogContent()
    {
        return logContent;
    }

    public void setLogContent(String logContent)
    {
        this.logContent = logContent;
    }

    public String getImagePath1()
    {
        return imagePath1;
    }

    public void setImagePath1(String imagePath1)
    {
        this.imagePath1 = imagePath1;
    }

    public String getImagePath2()
    {
        return imagePath2;
    }

    public void setImagePath2(String imagePath2)
    {
        this.imagePath2 = imagePath2;
    }

    public String getImagePath3()
    {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3)
    {
        this.imagePath3 = imagePath3;
    }

    public String getImagePath4()
    {
        return imagePath4;
    }

    public void setImagePath4(String imagePath4)
    {
        this.imagePath4 = imagePath4;
    }

    public String getImagePath5()
    {
        return imagePath5;
    }

    public void setImagePath5(String imagePath5)
    {
        this.imagePath5 = imagePath5;
    }

    public String getImagePath6()
    {
        return imagePath6;
    }

    public void setImagePath6(String imagePath6)
    {
        this.imagePath6 = imagePath6;
    }

    public String getImagePath7()
    {
        return imagePath7;
    }

    public void setImagePath7(String imagePath7)
    {
        this.imagePath7 = imagePath7;
    }

    public String getImagePath8()
    {
        return imagePath8;
    }

    public void setImagePath8(String imagePath8)
    {
        this.imagePath8 = imagePath8;
    }

    public String getImagePath9()
    {
        return imagePath9;
    }

    public void setImagePath9(String imagePath9)
    {
        this.imagePath9 = imagePath9;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
