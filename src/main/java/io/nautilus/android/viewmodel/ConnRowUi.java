/*
 * Immutable row for one connection: id, host, node, rule and its payload, process, destination IP
 * and port, start time, byte totals and speeds. The constructor, equals, hashCode and toString all
 * take the fields in the same order, starting with id even though id is declared last, so callers
 * must pass id first. Equality covers every field, making two rows equal only when all values
 * match.
 */
package io.nautilus.android.viewmodel;

public final class ConnRowUi {
    public final String host;
    public final String node;
    public final String rule;
    public final String rulePayload;
    public final String process;
    public final String destIp;
    public final int destPort;
    public final long startMs;
    public final long downBytes;
    public final long upBytes;
    public final double downSpeed;
    public final double upSpeed;
    public final String id;

    public ConnRowUi(String id, String host, String node, String rule, String rulePayload, String process, String destIp, int destPort, long startMs, long downBytes, long upBytes, double downSpeed, double upSpeed) {
        this.id = id;
        this.host = host;
        this.node = node;
        this.rule = rule;
        this.rulePayload = rulePayload;
        this.process = process;
        this.destIp = destIp;
        this.destPort = destPort;
        this.startMs = startMs;
        this.downBytes = downBytes;
        this.upBytes = upBytes;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ConnRowUi)) {
                return false;
            }
            ConnRowUi connRowUi = (ConnRowUi) obj;
            // Each String field is dereferenced, so a null one throws NullPointerException.
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Double.hashCode below.
            if (!this.id.equals(connRowUi.id) || !this.host.equals(connRowUi.host) || !this.node.equals(connRowUi.node) || !this.rule.equals(connRowUi.rule) || !this.rulePayload.equals(connRowUi.rulePayload) || !this.process.equals(connRowUi.process) || !this.destIp.equals(connRowUi.destIp) || this.destPort != connRowUi.destPort || this.startMs != connRowUi.startMs || this.downBytes != connRowUi.downBytes || this.upBytes != connRowUi.upBytes || Double.compare(this.downSpeed, connRowUi.downSpeed) != 0 || Double.compare(this.upSpeed, connRowUi.upSpeed) != 0) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Starts from id's hash and folds in the other twelve fields, multiplying by 31 before
        // each; int overflow wraps silently. Changing the field list here must be mirrored in
        // equals to keep equal rows hashing alike.
        int result = this.id.hashCode();
        result = result * 31 + this.host.hashCode();
        result = result * 31 + this.node.hashCode();
        result = result * 31 + this.rule.hashCode();
        result = result * 31 + this.rulePayload.hashCode();
        result = result * 31 + this.process.hashCode();
        result = result * 31 + this.destIp.hashCode();
        result = result * 31 + Integer.hashCode(this.destPort);
        result = result * 31 + Long.hashCode(this.startMs);
        result = result * 31 + Long.hashCode(this.downBytes);
        result = result * 31 + Long.hashCode(this.upBytes);
        result = result * 31 + Double.hashCode(this.downSpeed);
        return result * 31 + Double.hashCode(this.upSpeed);
    }

    /**
     * Fields are printed in constructor order, e.g. ConnRowUi(id=a, host=b, ..., upSpeed=0.0).
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("ConnRowUi(id=");
        sb.append(this.id);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", node=");
        sb.append(this.node);
        sb.append(", rule=");
        sb.append(this.rule);
        sb.append(", rulePayload=");
        sb.append(this.rulePayload);
        sb.append(", process=");
        sb.append(this.process);
        sb.append(", destIp=");
        sb.append(this.destIp);
        sb.append(", destPort=");
        sb.append(this.destPort);
        sb.append(", startMs=");
        sb.append(this.startMs);
        sb.append(", downBytes=");
        sb.append(this.downBytes);
        sb.append(", upBytes=");
        sb.append(this.upBytes);
        sb.append(", downSpeed=");
        sb.append(this.downSpeed);
        sb.append(", upSpeed=");
        sb.append(this.upSpeed);
        sb.append(")");
        return sb.toString();
    }
}
