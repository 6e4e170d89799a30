package unnamed;

/**
 * Decoder for encoded action data. Nothing in the project encodes data and nothing calls
 * ActionFile.load(byte[], Image[]), so no decoding is written: decode throws, and that load prints
 * the exception and gives null.
 */
public class DataDecoder {
    public static byte[] decode(byte[] data) throws Exception {
        throw new Exception("encoded action data is not supported");
    }
}
