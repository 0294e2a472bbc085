package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the battery for the list of command codes its firmware supports. The answer spans
 * several packets: its first byte is the length of the list.
 */
public class BatteryCommandsListBleCommand extends AddonBleCommand<Set<String>, List<Object>> {

    /**
     * Codes the firmware supports without listing them, as on the classic link
     * (see CommandManager.getCommands).
     */
    private static final List<String> ALWAYS_SUPPORTED = Arrays.asList("e0", "e2", "e7", "e8", "e1", "e3", "f1", "f2",
            "f3", "f4", "1b", "1c", "60", "7a", "f8", "f9", "46", "47", "48", "49", "4a", "4b");

    public BatteryCommandsListBleCommand() {
        super("GET_BATTERY_COMMAND_LIST", 0xE7);
        setWaitResponse(true);
    }

    /**
     * @return the supported codes as two-digit lowercase hex strings, for example "1a"
     */
    @Override
    public Set<String> parse() {
        Set<String> codes = new HashSet<>(ALWAYS_SUPPORTED);
        if (getResponse().length > 0) {
            codes.addAll(helper.fromBleByteArrayToCommandList(getResponse()));
        }
        return codes;
    }

    @Override
    public void save(List<Object> savedData) {
        // The command chain keeps the codes itself.
    }
}
