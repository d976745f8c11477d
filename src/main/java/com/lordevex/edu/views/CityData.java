/*
 * Holds a fixed set of cities for display as named items. The one-argument constructor marks a
 * city as directControlled with no province, and the two-argument one records its province.
 * getCities hands out the single shared list.
 */
package com.lordevex.edu.views;

import com.lordevex.edu.main.ui.adapter.item.NamedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data class for city data
 */
public class CityData {
    /**
     * Wrapping in ArrayList makes the list resizable, and since getCities returns it directly, any
     * change made by one caller is seen by all.
     */
    private static final List<City> CITIES = new ArrayList<>(Arrays.asList(
            new City("北京"),
            new City("上海"),
            new City("广州", "广东"),
            new City("深圳", "广东"),
            new City("杭州", "浙江"),
            new City("南京", "江苏"),
            new City("苏州", "江苏"),
            new City("天津"),
            new City("武汉", "湖北"),
            new City("长沙", "湖南"),
            new City("重庆"),
            new City("成都", "四川")));

    public static List<City> getCities() {
        return CITIES;
    }

    public static class City implements NamedItem {
        public City(String city, String province) {
            this.cityName = city;
            this.provinceName = province;
        }

        /**
         * provinceName stays null for these cities.
         */
        public City(String city){
            this.cityName = city;
            this.directControlled = true;
        }

        @Override
        public String getName() {
            // Only the city name is shown as the item name, without the province.
            return cityName;
        }

        public boolean isDirectControlled() {
            return directControlled;
        }
        public String provinceName;
        public String cityName;
        public boolean directControlled = false;
    }
}
