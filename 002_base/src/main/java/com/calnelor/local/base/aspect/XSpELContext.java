/*
 * Evaluates SpEL template expressions against an intercepted method call. The constructors build a
 * StandardEvaluationContext whose root is joinPoint.getThis(), expose the target as #target, each
 * argument as #p0, #p1 and so on, and the return value as #result. Bean references such as @name
 * resolve through the context taken from SpringUtils. getValue parses in template mode and returns
 * null on any parse or evaluation failure; setResult lets a caller build the context before the
 * invocation and supply the result afterwards.
 */
package com.calnelor.local.base.aspect;

import com.calnelor.local.base.util.SpringUtils;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParseException;
import org.springframework.expression.ParserContext;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class XSpELContext {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XSpELContext.class);

    private final EvaluationContext evaluationContext;

    private final ExpressionParser expressionParser;

    private final ParserContext parserContext;

    private XSpELContext(Object rootObject, ApplicationContext applicationContext) {
        StandardEvaluationContext evaluationContext = new StandardEvaluationContext(rootObject);

        if(applicationContext != null) {
            evaluationContext.setBeanResolver(new BeanFactoryResolver(applicationContext));
        }
        this.evaluationContext = evaluationContext;

        // The flags turn on auto-growing of null references and of collections, so navigating into
        // a null nested property creates it instead of failing.
        SpelParserConfiguration spelParserConfiguration = new SpelParserConfiguration(true, true);
        this.expressionParser = new SpelExpressionParser(spelParserConfiguration);
        // Template mode uses the #{ and } delimiters, so only text inside them is evaluated;
        // "order-#{#p0}" with first argument 42 gives "order-42".
        this.parserContext = new TemplateParserContext();
    }

    public XSpELContext(Object rootObject, Object target, Object[] args, Object result) {
        this(rootObject, SpringUtils.getContext());
        this.evaluationContext.setVariable("target", target);
        this.evaluationContext.setVariable("result", result);
        // Variables are positional: a call foo("a", 7) yields #p0 = "a" and #p1 = 7.
        for(int i = 0; i < args.length; i++){
            this.evaluationContext.setVariable("p" + i, args[i]);
        }
    }

    public XSpELContext(final JoinPoint joinPoint, Object result) {
        this(joinPoint.getThis(), joinPoint.getTarget(), joinPoint.getArgs(), result);
    }

    public XSpELContext(final JoinPoint joinPoint) {
        this(joinPoint.getThis(), joinPoint.getTarget(), joinPoint.getArgs(), null);
    }

    /**
     * The expression is parsed on every call. A null return means a failure, a failed conversion
     * to clazz, or a genuine null value, and callers cannot tell these apart.
     */
    public <T> T getValue(final String expr, final Class<T> clazz) {
        try {
            Expression expression = expressionParser.parseExpression(expr, parserContext);
            return expression.getValue(this.evaluationContext,clazz);
        } catch (ParseException | EvaluationException e) {
            log.debug("SpEL parse or evaluation fail - {}", expr, e);
            return null;
        }
    }

    /**
     * Overwrites the #result variable set by the constructor.
     */
    public void setResult(Object result){
        this.evaluationContext.setVariable("result", result);
    }

}
