/*
 * Computes the last value a stepped integer progression actually reaches, using a non-negative
 * modulo so negative bounds still land on the step grid.
 */
package app.progression

private fun Int.mod(other: Int): Int {
  val value = this % other
  return if (value < 0) value + other else value
}

private fun differenceModulo(a: Int, b: Int, c: Int): Int {
  return (a.mod(c) - b.mod(c)).mod(c)
}

public fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
  return when {
    // Example: start 0, end 10, step 3 gives 10 minus 1, so 9.
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw IllegalArgumentException("Step is zero.")
  }
}
