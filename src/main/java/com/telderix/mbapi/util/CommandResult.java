/*
 * Lists the outcomes a command handler can report, from specific failure kinds through SUCCESS.
 */
package com.telderix.mbapi.util;

public enum CommandResult {
    UNIMPLEMENTED_COMMAND,
    MUST_BE_PLAYER,
    NO_SUCH_SUBCOMMAND,
    NO_PERMISSION,
    WRONG_NUMBER_ARGS,
    INVALID_ARGS,
    NO_SUCH_PLAYER,
    TARGET_OFFLINE,
    SUCCESS
}
