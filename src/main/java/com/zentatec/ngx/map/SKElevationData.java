package com.zentatec.ngx.map;

import app.util.AppHelpers;

/**
 * Used to pass the elevation at a location and the status of the request
 */
public class SKElevationData {

    /**
     * undefined status
     */
    public static final int SK_ELEVATION_STATUS_UNDEFINED            = -1;
    /**
     * successful request
     */
    public static final int SK_ELEVATION_STATUS_SUCCESS              = 0;
    /**
     * request failed because there are no tiles for the position
     */
    public static final int SK_ELEVATION_STATUS_NO_TILES_FOR_POSITION = 1;
    /**
     * request failed because the tile is not present
     */
    public static final int SK_ELEVATION_STATUS_TILE_MISSING         = 2;
    /**
     * request failed because the tile is downloading
     */
    public static final int SK_ELEVATION_STATUS_TILE_DOWNLOADING     = 3;
    /**
     * the status of the request
     */
    private int             status;
    /**
     * the elevation
     */
    private float           elevation;
    /**
     * the id of the tile
     */
    private int             terrainTileId;

    /**
     * status is expected to be one of the SK_ELEVATION_STATUS_* codes, -1 to 3, but neither this
     * constructor nor setStatus checks it.
     */
    public SKElevationData( int status, float elevation, int tileId ) {
        this.status = status;
        this.elevation = elevation;
        this.terrainTileId = tileId;
    }

    public float getElevation() {
        return elevation;
    }

    public int getStatus() {
        return status;
    }

    public int getTerrainTileId() {
        return terrainTileId;
    }

    public void setElevation( float elevation ) {
        this.elevation = elevation;
    }

    public void setStatus( int status ) {
        this.status = status;
    }

    public void setTerrainTileId( int terrainTileId ) {
        this.terrainTileId = terrainTileId;
    }

    @Override
    public String toString() {
        // terrainTileId and the closing bracket go through AppHelpers rather than the builder
        // chain, so the text after "terrainTileId=" is formatted by that helper.
        return AppHelpers.appendIntAndString(AppHelpers.newBuilderFrom("SKElevationData [status=").append(status).append(", elevation=").append(elevation).append(", terrainTileId="), terrainTileId, "]");
    }

}
