package com.calvebex.httplibrary;

public final class R {
    private R() {}
}
