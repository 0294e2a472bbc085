/*
 * Stand-in for the AWS SDK's region list com.amazonaws.regions.Regions (no registry serves the AWS
 * SDK): the regions the app names.
 */
package com.amazonaws.regions;

/**
 * AWS regions, each with its name.
 */
public enum Regions {

    EU_WEST_1("eu-west-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
