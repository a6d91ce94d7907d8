package com.miberix.model;

/**
 * One cell of the category grid: the name stored as the "Category" preference and its picture.
 */
public class Category {
    String name;
    int image;

    public Category(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
