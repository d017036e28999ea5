/*
 * Holds a record with an int at index 0 and a ByteBuffer at index 1, matching the static schema
 * parsed from JSON that names them type and id. Generic code reads and writes the fields by
 * position through a(int) and a(int, Object), and any other index throws gv. Records are built
 * through the nested Builder, whose setters store a value and flag its slot in c() so that a()
 * knows which values were set.
 */
package com.flurry.android.impl.ads.avro.protocol.v9;

import com.flurry.sdk.gv;
import com.flurry.sdk.gy;
import com.flurry.sdk.ig;
import com.flurry.sdk.ih;
import com.flurry.sdk.ii;

import java.nio.ByteBuffer;

public class AdReportedId extends ih implements ig {
    public static final gy SCHEMA$;
    @Deprecated
    public int a;
    @Deprecated
    public ByteBuffer b;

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
            case 1:
                return this.b;
            default:
                throw new gv("Bad index");
        }
    }

    @Override
    public void a(int index, Object obj) {
        switch (index) {
            case 0:
                // The Integer cast and unboxing mean that a null or non-Integer value throws
                // before the field changes.
                this.a = ((Integer) obj).intValue();
                return;
            case 1:
                this.b = (ByteBuffer) obj;
                return;
            default:
                throw new gv("Bad index");
        }
    }

    static {
        SCHEMA$ = new gy.q().a("{\"type\":\"record\",\"name\":\"AdReportedId\",\"namespace\":\"com.flurry.android.impl.ads.avro.protocol.v9\",\"fields\":[{\"name\":\"type\",\"type\":\"int\"},{\"name\":\"id\",\"type\":\"bytes\"}]}");
    }

    public static class Builder extends ii<AdReportedId> {
        private int type;
        private ByteBuffer id;

        private Builder() {
            super(AdReportedId.SCHEMA$);
        }

        public Builder a(int value) {
            // The inherited call runs first, so if it throws, neither the type field nor its flag
            // is updated.
            a(b()[0], Integer.valueOf(value));
            this.type = value;
            c()[0] = true;
            return this;
        }

        public Builder a(ByteBuffer value) {
            a(b()[1], value);
            this.id = value;
            c()[1] = true;
            return this;
        }

        public AdReportedId a() {
            try {
                AdReportedId record = new AdReportedId();
                // A field never set on this builder takes its value from a(b()[0]) instead. Any
                // exception here, such as a failed cast, is rethrown wrapped in gv.
                record.a = c()[0] ? this.type : ((Integer) a(b()[0])).intValue();
                record.b = c()[1] ? this.id : (ByteBuffer) a(b()[1]);
                return record;
            } catch (Exception e) {
                throw new gv(e);
            }
        }
    }
}
