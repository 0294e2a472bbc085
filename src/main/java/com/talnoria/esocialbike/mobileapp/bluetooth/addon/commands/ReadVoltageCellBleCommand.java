package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;

import java.util.List;

/**
 * Reads the voltage of one battery cell. Cells 1 to 16 have the codes 0x3C to 0x4B.
 */
public abstract class ReadVoltageCellBleCommand extends AddonBleCommand<Float, List<Object>> {

    private final int cell;

    /**
     * @param cell the cell number, 1 to 16
     */
    protected ReadVoltageCellBleCommand(int cell) {
        super("READ_VOLTAGE_CELL_" + cell, 0x3B + cell);
        this.cell = cell;
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, false);
    }

    /**
     * Stores the voltage at the cell's place in the graph data; an unreadable cell is stored as -1.
     */
    @Override
    public void save(List<Object> savedData) {
        Float voltage = parse();
        GraphDataEntity graphData = find(savedData, GraphDataEntity.class);
        if (graphData != null && graphData.getCellVoltage() != null) {
            graphData.getCellVoltage()[cell - 1] = voltage != null ? voltage : -1f;
        }
    }
}
