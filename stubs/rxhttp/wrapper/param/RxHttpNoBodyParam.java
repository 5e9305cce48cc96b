// Stand-in for RxHttp's generated RxHttpNoBodyParam: a get whose parameters go into the query.
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {

    RxHttpNoBodyParam(String url, Object... formatArgs) {
        super(false, url, formatArgs);
    }
}
