package com.soldalin.socialshare.model;

public enum ShareType {
    TEXT, IMAGE, WEB, MINI_PROGRAM
}
