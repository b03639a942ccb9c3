package unnamed;

/**
 * Implements a damped spring physics model. This is a model that follows a target smoothly with a
 * physical dampened spring force.
 *
 * <p>Here we solve the resulting equations given an input state.
 */
public final class DampedSpring {
    public float target;
    public double naturalFrequency;
    public float dampingRatio;

    /**
     * Returns the position and velocity reached after the given time from the given position and
     * velocity, packed as the raw bits of two floats with the position in the high half.
     */
    public final long packedPositionVelocity(float initialPosition, float initialVelocity, long nanos) {
        // Solves for the offset from target. The target is added back once the new offset is
        // known.
        double x = initialPosition - this.target;
        // Time is nanos / 1000, so 16,000,000 ns gives t = 16000. naturalFrequency must be given
        // per that unit.
        double t = nanos / 1000d;
        double dx;
        double scaledVelocity;
        if (this.dampingRatio > 1) {
            // Over damped
            double r = this.dampingRatio;
            // alpha and beta are the two real roots, with alpha the smaller one.
            double alpha = this.naturalFrequency * (-r - Math.sqrt(r * r - 1));
            double beta = this.naturalFrequency * (-r + Math.sqrt(r * r - 1));

            // Chosen so that c1 + c2 = x and c1 * alpha + c2 * beta = initialVelocity at t = 0.
            double c2 = (alpha * x - initialVelocity) / (alpha - beta);
            double c1 = x - c2;

            double coeffX = c1 * Math.exp(alpha * t) + c2 * Math.exp(beta * t);
            scaledVelocity = c1 * alpha * Math.exp(alpha * t);
            double scaledVelocity2 = c2 * beta * Math.exp(beta * t);
            dx = scaledVelocity + scaledVelocity2;
            x = coeffX;
        } else if (this.dampingRatio == 1) {
            // Critically damped
            double c1 = x;
            // Reached only when dampingRatio is exactly 1. c2 makes the slope at t = 0 equal
            // initialVelocity, since -naturalFrequency * c1 + c2 = v.
            double c2 = initialVelocity + this.naturalFrequency * x;

            double coeffX = (c1 + c2 * t) * Math.exp(-this.naturalFrequency * t);
            scaledVelocity =
                    c1 * -this.naturalFrequency * Math.exp(-this.naturalFrequency * t)
                            + c2 * Math.exp(-this.naturalFrequency * t)
                            + (c2 * t) * -this.naturalFrequency * Math.exp(-this.naturalFrequency * t);
            dx = scaledVelocity;
            x = coeffX;
        } else {
            // Under damped
            double dampedFrequency =
                    this.naturalFrequency * Math.sqrt(1 - this.dampingRatio * this.dampingRatio);

            // This branch takes every dampingRatio below 1. c1 and c2 match the offset and
            // velocity at t = 0.
            double c1 = x;
            double c2 = (initialVelocity + this.dampingRatio * this.naturalFrequency * c1) / dampedFrequency;

            double coeffX =
                    Math.exp(-this.dampingRatio * this.naturalFrequency * t)
                            * (c1 * Math.cos(dampedFrequency * t) + c2 * Math.sin(dampedFrequency * t));

            scaledVelocity =
                    -this.dampingRatio * this.naturalFrequency * coeffX
                            + Math.exp(-this.dampingRatio * this.naturalFrequency * t)
                            * (-dampedFrequency * c1 * Math.sin(dampedFrequency * t)
                            + dampedFrequency * c2 * Math.cos(dampedFrequency * t));
            dx = scaledVelocity;
            x = coeffX;
        }
        // Velocity needs no shift because the target is constant.
        x += this.target;

        long px = Float.floatToRawIntBits((float) x);
        long py = Float.floatToRawIntBits((float) dx);
        // The mask keeps a negative velocity's sign extension out of the high half. -1.0f is
        // 0xBF800000 and would otherwise widen to 0xFFFFFFFFBF800000.
        return px << 32 | (py & 0xFFFF_FFFFL);
    }
}
