/*
 * A thread base whose run first asks the a() gate, then calls the abstract b() in a loop while the
 * volatile flag a stays true and b() keeps returning true. When the loop ends, e() passes this
 * thread to callback c unless flag b is set, and then the c() hook runs.
 */
package com.huawei.hms.support.log.b;

public abstract class a extends Thread {
    public b c;
    public volatile boolean b = false;
    public volatile boolean a = true;

    public abstract boolean b();

    public boolean a() {
        return true;
    }

    public a(String name) {
        this(name, null);
    }

    public a(String name, b callback) {
        super(name);
        this.c = callback;
    }


    public void c() {
    }

    private boolean f() {
        return a();
    }

    private boolean h() {
        return b();
    }

    private void g() {
        e();
        c();
    }

    public void run() {
        if (f()) {
            while (this.a) {
                try {
                    if (!h()) {
                        break;
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
        g();
    }

    public String toString() {
        return d();
    }

    public String d() {
        return new StringBuilder(64).append(getName()).append('{').append(getId()).append('}').toString();
    }

    public void e() {
        if (!this.b && this.c != null) {
            this.c.a(this);
        }
    }
}
