package com.jalneren.autoexpenselog.listadapters;

// --------------------------------------------------------------------------------- class LogEntry
public class LogEntry {
}
