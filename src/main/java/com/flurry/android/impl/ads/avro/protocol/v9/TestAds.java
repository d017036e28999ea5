/*
 * Holds a single-int record whose schema names the field adspacePlacement with default 0. The
 * field is read and written by position through a(int) and a(int, Object), where only index 0 is
 * accepted. The nested Builder stores a set value and flags slot 0 in c(), and a() then picks
 * between that value and a(b()[0]).
 */
package com.flurry.android.impl.ads.avro.protocol.v9;

import com.flurry.sdk.gv;
import com.flurry.sdk.gy;
import com.flurry.sdk.ig;
import com.flurry.sdk.ih;
import com.flurry.sdk.ii;

public class TestAds extends ih implements ig {
    public static final gy SCHEMA$;
    @Deprecated
    public int a;

    public static Builder b() {
        return new Builder();
    }

    @Override
    public gy a() {
        return SCHEMA$;
    }

    @Override
    public Object a(int index) {
        switch (index) {
            case 0:
                return Integer.valueOf(this.a);
            default:
                throw new gv("Bad index");
        }
    }

    @Override
    public void a(int index, Object obj) {
        switch (index) {
            case 0:
                // A null obj fails on unboxing and a non-Integer obj fails the cast, so in either
                // case field a stays unchanged.
                this.a = ((Integer) obj).intValue();
                return;
            default:
                throw new gv("Bad index");
        }
    }

    static {
        SCHEMA$ = new gy.q().a("{\"type\":\"record\",\"name\":\"TestAds\",\"namespace\":\"com.flurry.android.impl.ads.avro.protocol.v9\",\"fields\":[{\"name\":\"adspacePlacement\",\"type\":\"int\",\"default\":0}]}");
    }

    public static class Builder extends ii<TestAds> {
        private int adspacePlacement;

        private Builder() {
            super(TestAds.SCHEMA$);
        }

        public Builder a(int value) {
            a(b()[0], Integer.valueOf(value));
            this.adspacePlacement = value;
            c()[0] = true;
            return this;
        }

        public TestAds a() {
            try {
                TestAds record = new TestAds();
                // If the setter was never called, the value comes from a(b()[0]); any failure
                // there is rethrown wrapped in gv.
                record.a = c()[0] ? this.adspacePlacement : ((Integer) a(b()[0])).intValue();
                return record;
            } catch (Exception e) {
                throw new gv(e);
            }
        }
    }
}
