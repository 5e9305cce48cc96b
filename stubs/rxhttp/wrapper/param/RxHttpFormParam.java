// Stand-in for RxHttp's generated RxHttpFormParam: a request sent as a UTF-8 form post.
package rxhttp.wrapper.param;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {

    RxHttpFormParam(String url, Object... formatArgs) {
        super(true, url, formatArgs);
    }
}
