// Stand-in for the obfuscated pdf viewer OnLoadCompleteListener: called with the page count once a document is loaded.
package ad;

public interface c_2 {

    void a(int nbPages);
}
