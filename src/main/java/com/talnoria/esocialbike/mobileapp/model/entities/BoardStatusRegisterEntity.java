/*
 * Plain holder for one reading of the board's status register: one int per flag plus a reading
 * time, each with a getter and setter that store the value as given, with no range check. A fresh
 * instance has every flag and the timestamp at 0, so implemented is what tells a real reading
 * apart from an empty object.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * The status register of the bike's board: ten status flags, named as the server names them, and
 * the time of their reading in seconds. implemented is true once the register was read from the
 * bike.
 */
public class BoardStatusRegisterEntity {

    /**
     * Defaults to false, so a new instance whose flags are all 0 reads as not yet read, not as a
     * register with every flag cleared.
     */
    private boolean implemented;
    /**
     * Whatever int the reading gives is kept unchanged; nothing here limits a flag to 0 or 1.
     */
    private int SAC;
    private int SBB;
    private int SBC;
    private int SBL;
    private int SGP;
    private int SGS;
    private int SME;
    private int SMF;
    private int SPP;
    private int SPS;
    /**
     * A long, so converting seconds to milliseconds (times 1000) cannot overflow as it could in an
     * int.
     */
    private long unixTimestamp;

    public int getSAC() {
        return SAC;
    }

    public int getSBB() {
        return SBB;
    }

    public int getSBC() {
        return SBC;
    }

    public int getSBL() {
        return SBL;
    }

    public int getSGP() {
        return SGP;
    }

    public int getSGS() {
        return SGS;
    }

    public int getSME() {
        return SME;
    }

    public int getSMF() {
        return SMF;
    }

    public int getSPP() {
        return SPP;
    }

    public int getSPS() {
        return SPS;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public boolean isImplemented() {
        return implemented;
    }

    /**
     * Set this together with the flags, so a caller that checks isImplemented first sees the flags
     * of that same reading.
     */
    public void setImplemented(boolean implemented) {
        this.implemented = implemented;
    }

    public void setSAC(int SAC) {
        this.SAC = SAC;
    }

    public void setSBB(int SBB) {
        this.SBB = SBB;
    }

    public void setSBC(int SBC) {
        this.SBC = SBC;
    }

    public void setSBL(int SBL) {
        this.SBL = SBL;
    }

    public void setSGP(int SGP) {
        this.SGP = SGP;
    }

    public void setSGS(int SGS) {
        this.SGS = SGS;
    }

    public void setSME(int SME) {
        this.SME = SME;
    }

    public void setSMF(int SMF) {
        this.SMF = SMF;
    }

    public void setSPP(int SPP) {
        this.SPP = SPP;
    }

    public void setSPS(int SPS) {
        this.SPS = SPS;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}
