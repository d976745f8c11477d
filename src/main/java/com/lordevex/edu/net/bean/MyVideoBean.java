/*
 * Plain holder of public fields, mostly primitive ints that default to 0 when unset, so a missing
 * number cannot be told apart from a real 0.
 */
package com.lordevex.edu.net.bean;

public class MyVideoBean {
    public int age;
    public AgeDesc age_desc;
    public int album_count;
    public int allergy_count;
    public String background_img;
    public String birthday;
    public String blood;
    public String body_fat;
    public int cases_count;
    public String create_time;
    public int gender;
    public int height;
    public int id;
    public String img;
    public String name;
    public String relation;
    public int user_id;
    public int version_count;
    public int weight;
    public int weight_count;

    /**
     * Splits an age into year, month and day ints.
     */
    public static class AgeDesc{
        public int day;
        public int month;
        public int year;
    }
}
