/*
 * Stand-in for the AWS SDK's com.amazonaws.regions.Region (no registry serves the AWS SDK): a
 * region by its name.
 */
package com.amazonaws.regions;

/**
 * One AWS region.
 */
public class Region {

    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region.getName());
    }

    public String getName() {
        return name;
    }
}
