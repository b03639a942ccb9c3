package unnamed;

/** Builds media metadata from its entries. */
public final class MetadataBuilder {}
