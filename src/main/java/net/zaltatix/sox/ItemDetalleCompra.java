package net.zaltatix.sox;

/** The adapter type CompraActivity declares for its cart lines; the cart shows its lines with an ArrayAdapter. */
public class ItemDetalleCompra {
}
